/*
 * Simulates and draws a field of snow particles as OpenGL ES points. setParticleCount allocates
 * parallel arrays and direct buffers. tick moves every point that is inside the view volume and
 * respawns the rest through generatePoint. draw applies the scroll translation; sort then orders
 * points far to near from the live modelview matrix, and transferPointsToBuffers writes positions,
 * depth-based colors and sizes for a single glDrawArrays. setParticleCount, tick and sort lock on
 * this instance, so a resize cannot swap the arrays while a tick or sort is running.
 */
package com.fenrovo.landscapewallpaper;

import android.graphics.Color;

import com.fenrovo.opengl.Texture;
import com.zenmevia.game.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Snow {
    public final static float maxRadius=20.0f;
    /**
     * Color for points at the camera (depth fraction 1); farColor is used at maxZ (fraction 0).
     * Both are blended through Util.colorTransition in transferPointsToBuffers.
     */
    public int nearColor;
    public int farColor;
    private FloatBuffer colorBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer sizeBuffer;
    /**
     * Base point size, scaled by the squared depth fraction and host.density, and never drawn
     * below 3.
     */
    public float size=15.0f;
    public float x=0.0f; //position of center
    public float y=0.0f;
    public float z=1.0f;

    public float xDir=0.1f;
    public float yDir=0.13f;
    public float zDir=0.0f;
    private float[] sizes;
    private float[] vertices;
    private float[] dirs;
    private float[] colors;
    public Point[] points;
    /**
     * Far spawn limit: points spawn with z between maxZ and maxZ/2, so -200 to -100. The depth
     * fraction (200+z)/200 runs from 0 here to 1 at z=0.
     */
    public float maxZ=-200.0f;
    public float maxX=100.0f;
    public float maxY=100.0f;
    /**
     * Horizontal scroll offset. It is multiplied by -5 both for the draw translation and in
     * isVisible, so the culling matches what is drawn.
     */
    public float offsetX=0.0f;
    /**
     * Aspect ratio that widens the horizontal spawn and visibility range relative to the vertical
     * one.
     */
    public float xFactor;
    public float groundFactor=0.4f;
    public int mod=25000;
    public Random rand=new Random();
    public LandscapeEngine host;
    public Texture texture=null;
    public boolean pointLock=false;

    public Snow(LandscapeEngine host)
    {
        this.host=host;
        xFactor=(float)host.width/host.height;
        // An empty array makes the length check in setParticleCount fail for any positive count,
        // so the first call always allocates.
        points=new Point[0];
        setParticleCount(1000);
    }

    /**
     * Rebuilds all particle state only when count differs from the current length; calling it with
     * the same count keeps the existing points. The buffers hold 3, 1 and 4 floats per point at 4
     * bytes each, in native byte order as GL client arrays need.
     */
    public void setParticleCount(int count) {
        synchronized (this) {
            if(points==null || points.length!=count) {
                points=new Point[count];
                vertices=new float[count * 3];
                dirs=new float[count * 3];
                sizes=new float[count];
                colors=new float[count * 4];

                for (int i = 0; i < count; i++) {
                    points[i] = new Point();
                    generatePoint(i);
                    points[i].speed = rand.nextFloat() * -0.005f - 0.01f;
                    points[i].angle = rand.nextFloat() * 360.0f;
                    points[i].radius = rand.nextFloat() * maxRadius;
                    points[i].red = 1.0f;
                    points[i].green = 1.0f;
                    points[i].blue = 1.0f;
                    points[i].alpha = 1.0f;
                }
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
                byteBuffer.order(ByteOrder.nativeOrder());
                vertexBuffer = byteBuffer.asFloatBuffer();
                vertexBuffer.put(vertices);
                // Rewind so GL reads the buffer from its start.
                vertexBuffer.position(0);

                ByteBuffer sizeByteBuffer = ByteBuffer.allocateDirect(sizes.length * 4);
                sizeByteBuffer.order(ByteOrder.nativeOrder());
                sizeBuffer = sizeByteBuffer.asFloatBuffer();
                sizeBuffer.put(sizes);
                sizeBuffer.position(0);

                ByteBuffer colorByteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
                colorByteBuffer.order(ByteOrder.nativeOrder());
                colorBuffer = colorByteBuffer.asFloatBuffer();
                colorBuffer.put(colors);
                colorBuffer.position(0);
            }
        }
    }

    /**
     * Places point i at a random depth and at a random spot inside the view cone at that depth. x
     * and y start in [-1,1] and are scaled by the half-extent -z*0.42 (times xFactor for x); for
     * example, z=-150 gives y within ±63. fadeIn restarts at 10, so the point fades in over its
     * next 10 visible ticks.
     */
    public void generatePoint(int i)
    {
        points[i].fadeIn=10;
        points[i].z=rand.nextFloat()*maxZ/2+maxZ/2;
        points[i].x=rand.nextFloat()*2-1.0f;
        points[i].y=rand.nextFloat()*2-1.0f;
        points[i].x*=-points[i].z*0.42f*xFactor;
        points[i].y*=-points[i].z*0.42f;
        // Drift toward the camera (z rises 0.1–0.2 per unit time), downward (y falls 0.06–0.12)
        // and to the right (x rises 0.03–0.06).
        points[i].zDir=rand.nextFloat()*0.1f+0.1f;
        points[i].yDir=-0.06f-rand.nextFloat()*0.06f;
        points[i].xDir=rand.nextFloat()*0.03f+0.03f;

    }

    // inside the view frustum, taking the horizontal scroll offset into account
    public boolean isVisible(int i)
    {
        // z must be negative and y within ±0.42·|z|. x, shifted by -5·offsetX, must be within
        // ±0.42·|z|·xFactor. These are the bounds generatePoint samples, so a point spawned
        // outside the shifted range is respawned on the next tick.
        return points[i].z<0 && points[i].y<-points[i].z*0.42f && points[i].y>points[i].z*0.42f
                && points[i].x+offsetX*-5.0f<-points[i].z*0.42f*xFactor
                && points[i].x+offsetX*-5.0f>points[i].z*0.42f*xFactor;
    }

    public void setTexture(Texture texture)
    {
        this.texture=texture;
    }

    /**
     * Each visible point moves by its direction times host.tf and counts fadeIn down. A point
     * whose z has reached 0, or that has left the sides, is respawned in the same pass instead of
     * moving.
     */
    public void tick() // move the snow
    {
        synchronized (this) {
            for (int i = 0; i < points.length; i++) {
                if (isVisible(i)) {
                    {
                        if (points[i].fadeIn > 0) {
                            points[i].fadeIn--;
                        }
                        points[i].z += points[i].zDir * host.tf;
                        points[i].y += points[i].yDir * host.tf;
                        points[i].x += points[i].xDir * host.tf;
                    }
                }
                else
                    generatePoint(i);
            }
        }
    }

    public void offset(float offset)
    {
        offsetX=offset;
    }

    /**
     * With a texture set, point sprites with coordinate replacement stretch the whole texture
     * across each point; without one, only the vertex colors and sizes apply.
     */
    public void draw (GL10 gl)
    {
        gl.glFrontFace(GL11.GL_CCW);
        if(texture!=null) {
            gl.glEnable(GL11.GL_TEXTURE_2D);
            gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texture.buffer);
            ((GL11) gl).glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_TRUE);
            gl.glEnable(GL11.GL_POINT_SPRITE_OES);
            gl.glBindTexture( GL11.GL_TEXTURE_2D, texture.textureId);
        }

        gl.glEnable(GL11.GL_POINT_SMOOTH);

        gl.glEnableClientState( GL11.GL_VERTEX_ARRAY );
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);

        gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        ((GL11)gl).glPointSizePointerOES(GL11.GL_FLOAT, 0, sizeBuffer);

        gl.glEnableClientState( GL11.GL_COLOR_ARRAY );
        gl.glColorPointer(4, GL11.GL_FLOAT, 0, colorBuffer);

        // The translation must come before sort, which reads the modelview matrix. Sort must run
        // before glDrawArrays because it refills the buffers being drawn.
        gl.glPushMatrix();
        gl.glTranslatef(offsetX*-5.0f,0.0f,0.0f);
        sort(gl);

        // One vertex per particle, so the count is vertices.length/3.
        gl.glDrawArrays( GL11.GL_POINTS, 0, vertices.length / 3);
        gl.glDisable(GL11.GL_POINT_SMOOTH);
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_POINT_SPRITE_OES);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState( GL11.GL_COLOR_ARRAY);
        gl.glDisableClientState (GL11.GL_POINT_SIZE_ARRAY_OES);
        gl.glDisableClientState( GL11.GL_VERTEX_ARRAY );
        gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_BUFFER_BINDING_OES);
        gl.glDisableClientState (GL11.GL_POINT_SIZE_ARRAY_OES);
        gl.glPopMatrix();
    }

    /**
     * dx, dy and dz are the negated third row of the modelview rotation, so each dot product is
     * the point's distance in front of the camera plus a constant shared by all points. Sorting by
     * descending realZ therefore puts the farthest point first, and nearer flakes are drawn over
     * farther ones.
     */
    public void sort(GL10 gl) {
        float[] modelView = new float[16];
        ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelView, 0);
        float mx = modelView[12];
        float mz = modelView[14];
        float dx = -modelView[2];
        float dy = -modelView[6];

        float dz = -modelView[10];

        float off = -mx * dx - mx * dy - mz * dz;

        synchronized (this) {
            for (int i = 0; i < points.length; i++) {
                Point p = points[i];
                p.realZ = p.x * dx + p.y * dy + p.z * dz + off;
            }
            Arrays.sort(points);
            transferPointsToBuffers();
        }
    }

    public void transferPointsToBuffers() {
        for(int i=0;i<points.length;i++)
        {
            vertices[i*3+0]=points[i].x;
            vertices[i*3+1]=points[i].y;
            vertices[i*3+2]=points[i].z;

            // With maxZ=-200, the fraction is 0 at z=-200, 0.5 at z=-100 and 1 at the camera.
            int c=Util.colorTransition(farColor,nearColor,(-maxZ+points[i].z)/-maxZ);

            float fadeIn=1.0f;
            if(points[i].fadeIn>0) {
                // A counter of 10 gives factor 0 and a counter of 4 gives 0.6; the factor is 1
                // once the counter reaches 0.
                fadeIn=1.0f-(points[i].fadeIn/10.0f);
            }

            colors[i*4+3]=(Color.alpha(c)/255.0f)*fadeIn;
            // The RGB channels are multiplied by the final alpha, so the colors are stored
            // premultiplied.
            colors[i*4+0]=(Color.red(c)/255.0f)*colors[i*4+3];
            colors[i*4+1]=(Color.green(c)/255.0f)*colors[i*4+3];
            colors[i*4+2]=(Color.blue(c)/255.0f)*colors[i*4+3];
            // Size grows with the fraction squared: z=-100 gives 0.25·15 = 3.75 times
            // host.density, and any smaller result is raised to 3.
            sizes[i]=(-maxZ+points[i].z)/-maxZ;
            sizes[i]*=sizes[i];
            sizes[i]=sizes[i]*size*host.density;
            if(sizes[i]<3) sizes[i]=3;
        }
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        colorBuffer.position(0);
        colorBuffer.put(colors);
        colorBuffer.position(0);

        sizeBuffer.position(0);
        sizeBuffer.put(sizes);
        sizeBuffer.position(0);
    }

    /**
     * Per-particle state. compareTo ranks by descending realZ, so Arrays.sort places the farthest
     * point first; equal depths compare as 0.
     */
    public class Point implements Comparable<Point>
    {
        public float zDir;
        public float yDir;
        public float xDir;
        float x;
        float y;
        float z;
        float speed;
        float angle;
        float radius;
        float red;
        float green;
        float blue;
        float alpha;
        public int fadeIn;
        float realZ; // real position for sorting

        @Override
        public int compareTo(Point other) {
            if(realZ<other.realZ) return 1;
            if(realZ>other.realZ) return -1;
            return 0;
        }
    }
}
