/*
 * Mutable three-component float vector with helpers for the midpoint, the direction between two
 * points, scaling, normalizing in place and easing toward a target.
 */
package com.fenrovo.opengl;

public class Vector3d {
    public float x;
    public float y;
    public float z;
 
    public Vector3d() {
    }
     
    public Vector3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public static Vector3d average(Vector3d v1, Vector3d v2){
		Vector3d out=new Vector3d();
		out.x=(v1.x+v2.x)/2;
		out.y=(v1.y+v2.y)/2;
		out.z=(v1.z+v2.z)/2;
		return out;
    }
    
    public void normalize(){
    	// A zero-length vector turns every component into NaN, since 0/0 is NaN.
    	float len=(float)Math.sqrt(x*x+y*y+z*z);
    	x=x/len;
    	y=y/len;
    	z=z/len;
    }
    
    /**
     * Points from start toward end, and its length is the distance between them.
     */
    public static Vector3d getVector(Point3d start, Point3d end){
		Vector3d out=new Vector3d();
		out.x=end.x-start.x;
		out.y=end.y-start.y;
		out.z=end.z-start.z;
		return out;
    }

	public void extend(float factor) {
		x*=factor;
		y*=factor;
		z*=factor;
	}
	
	public void approach(Vector3d target, float factor) {
		// factor between 0 and 1
		// e.g. 1 means: replace current value with target value
		// 0 means keep current value
		x = x + (target.x - x) * factor;
		y = y + (target.y - y) * factor;
		z = z + (target.z - z) * factor;
	}	

}
