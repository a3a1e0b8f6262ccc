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
		Vector3d v3=new Vector3d();
		v3.x=(v1.x+v2.x)/2;
		v3.y=(v1.y+v2.y)/2;
		v3.z=(v1.z+v2.z)/2;
		return v3;
    }
    
    public void normalize(){
    	float norm_x=x;
    	float norm_y=y;
    	float norm_z=z;
    	float len=(float)Math.sqrt(norm_x*norm_x+norm_y*norm_y+norm_z*norm_z);
    	x=norm_x/len;
    	y=norm_y/len;
    	z=norm_z/len;
    }
    
    public static Vector3d getVector(Point3d start, Point3d end){
		Vector3d v2=new Vector3d();
		v2.x=end.x-start.x;
		v2.y=end.y-start.y;
		v2.z=end.z-start.z;
		return v2;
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
