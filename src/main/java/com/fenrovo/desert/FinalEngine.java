/*
 * Renders the desert wallpaper on top of the shared flower engine. init loads the sand and vulture
 * planes, adds one far ground sprite, and fixes the sway, horizon, background and particle
 * classes. Each frame forces grass off and sets bird limits before the base draw. Resizing,
 * replanting and rebuilding vultures run under a lock on the engine, and plantFlowers stills the
 * low plants after each planting.
 */
package com.fenrovo.desert;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrovo.flowers.Flower;
import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.flowers.Plant;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;

import javax.microedition.khronos.opengles.GL10;

public class FinalEngine extends FlowerEngine {
    public Plane sand;
    public FinalSettings s;

    @Override
    public void start(Context context) {
        // Helper and settings are registered before super.start so the base start finds them;
        // registerSettings below also fills s.
        registerHelper(new FinalHelper(context));
        registerSettings(new FinalSettings(context));
        super.start(context);
    }

    @Override
    public void registerSettings(OpenGLSettings settings) {
        this.s = (FinalSettings) settings;
        super.registerSettings(settings);
    }

    public void init(GL10 gl) {
        // init can be called more than once; the flag set at the end keeps planes and the ground
        // sprite from being added twice.
        if (initialized)
            return;

        super.init(gl);

        Bitmap sandBmp = loadBitmap(R.drawable.sand, -2, Bitmap.Config.ARGB_4444);
        drawables.add(Ground.class, new Plane(gl, sandBmp, 1, 25, 1, 1));
        sandBmp.recycle();

        Bitmap vultureBmp = loadBitmap(R.drawable.vulture, -2, Bitmap.Config.ARGB_4444);
        drawables.add(Vulture.class, new Plane(gl, vultureBmp, .4f, .6f, 1, 1));
        vultureBmp.recycle();

        Ground ground = new Ground(this);
        ground.z = -1000.f;
        ground.generateRandomPlane();
        sprites.add(ground);

        // Desert-wide fixed values: sway level 2, horizon capped at 0.6, and tumbleweeds as the
        // particle sprite.
        s.swayLevel = 2;
        maxHorizonLevel = .6f;
        backgroundClass = DesertBackground.class;
        particleClass = Tumbleweed.class;

        initialized = true;
    }

    @Override
    public void initFlowerDraw() {
        super.initFlowerDraw();
    }

    public void setBirdCount() {
        synchronized (this) {
            // Vultures are rebuilt only when the setting differs from the current count, so a
            // repeat call keeps the existing birds; a count of zero just removes them.
            if (birdCount != s.birdCount) {
                birdCount = s.birdCount;

                removeSprites(Vulture.class);
                for (int i = 0; i < s.birdCount; ++i) {
                    Vulture v = new Vulture(this);
                    v.init();
                    sprites.add(v);
                }
            }
        }
    }

    public void doubleTap(float x, float y) {
        rearrangeFlowers();
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void draw(GL10 gl) {
        // Reset every frame, so grass stays off whatever the stored setting says.
        s.showGrass = false;

        birdsNearZ = 20.f;
        birdsMinY = horizonLevel + .2f;

        super.draw(gl);
    }

    public void setFlowerSize() {
        synchronized (this) {
            flowerSize = s.flowerSize;

            Plane[] flowerPlanes = drawables.getPlanes(Plant.class);
            // The scale grows linearly from 0.5 of the original size at flowerSize 0; at
            // flowerSize 50 it is 0.5 + 1.4 × 0.5 = 1.2 times the width and height.
            for (Plane plane : flowerPlanes)
                plane.setSize((plane.origWidth * .5f) + (plane.origWidth * 1.4f * (s.flowerSize / 100.f)),
                        (plane.origHeight * .5f) + (plane.origHeight * 1.4f * (s.flowerSize / 100.f)));

            if (s.flowerRowCount > 0 || s.grassRowCount > 0) {
                plantGrass();
                plantFlowers();
            }

            Plane[] particlePlanes = drawables.getPlanes(Tumbleweed.class);
            // Tumbleweeds scale faster with the same setting: at flowerSize 50 they become 0.5 + 4
            // × 0.5 = 2.5 times their original size.
            for (Plane plane : particlePlanes)
                plane.setSize((plane.origWidth * .5f) + (plane.origWidth * 4.f * (s.flowerSize / 100.f)),
                        (plane.origHeight * .5f) + (plane.origHeight * 4.f * (s.flowerSize / 100.f)));
        }
    }

    @Override
    public void plantFlowers() {
        super.plantFlowers();

        synchronized (this) {
            for (Sprite sprite : sprites) {
                if (!(sprite instanceof Flower))
                    continue;

                boolean makeStatic = false;
                // Matched by drawable id, so any sprite showing cactus2, cactus5, the skull or the
                // bush gets sway speed 0 and stays still.
                if (sprite.plane.image.resourceId == R.drawable.cactus2 ||
                        sprite.plane.image.resourceId == R.drawable.cactus5)
                    makeStatic = true;

                if (sprite.plane.image.resourceId == R.drawable.skull || sprite.plane.image.resourceId == R.drawable.bush)
                    makeStatic = true;

                if (makeStatic)
                    ((Flower) sprite).swaySpeed = 0.0;
            }
        }
    }

    @Override
    public void emitParticles() {
        super.emitParticles();

        setFlowerSize();
    }

    public class Ground extends Sprite {
        public Ground(OpenGLEngine e) {
            registerEngine(e);
        }

        @Override
        public void draw(GL10 gl) {
            // The max distance is cached on first draw; a value of exactly 0 means it has not been
            // computed yet.
            if (plantMaxDistance == 0.f)
                plantMaxDistance = getMaxDistance();

            float y1 = getPlantY(-startZ);
            float y2 = getPlantY(-startZ - plantMaxDistance);

            plane.setColor(flowerColor);
            fillDrawPerspective(gl, this, Math.abs(plantMaxDistance) + Math.abs(startZ), y2, startZ, y1);
        }
    }

    public class Vulture extends Sprite {
        public int circleOffset;
        public float circleRadius;
        public float rot;
        public float speed;

        public Vulture(OpenGLEngine e) {
            registerEngine(e);
        }

        public void tick() {
            // While visible, the bird keeps circling; rot advances by speed times tf and wraps
            // back below 360.
            if (isVisible(x, y, z, circleRadius * 2.f, 0.f)) {
                rot += (speed * tf);

                if (rot > 360.f)
                    rot -= 360.f;
            } else {
                // Once out of view it is re-randomised, then placed past the right edge when
                // realOffsetX is below offsetX, otherwise past the left edge.
                init();
                if (realOffsetX < offsetX) {
                    x = engine.getX(1, z, 0) + circleRadius + realOffsetX;
                } else {
                    x = engine.getX(0, z, 0) - circleRadius * 2.f + realOffsetX;
                }
            }
        }

        public void init() {
            generateRandomPlane();
            circleOffset = rand.nextInt(1000000);
            // Ranges: radius 2 to 8, speed 0.2 to 0.3, depth -20 to -90, and height from getY
            // between 0.7 and 0.9.
            circleRadius = rand.nextFloat() * 6.f + 2.f;
            speed = rand.nextFloat() * .1f + .2f;
            rot = rand.nextInt(360);

            z = -(rand.nextFloat() * 70.f + 20.f);
            y = engine.getY(rand.nextFloat() * .2f + .7f, z, plane);
            x = engine.getX(rand.nextFloat(), z, plane);
        }

        public void draw(GL10 gl) {
            gl.glPushMatrix();

            gl.glTranslatef(x - realOffsetX, y, z);

            // Tilts the plane, turns it by rot and pushes it out by circleRadius, so the bird
            // moves on a circle of that radius around (x, y, z).
            gl.glRotatef(100.f, 1.f, 0.f, 0.f);
            gl.glRotatef(360.f - rot, 0.f, 0.f, 1.f);
            gl.glTranslatef(0.f, circleRadius, 0.f);
            gl.glRotatef(-20.f, 1.f, 0.f, 0.f);

            plane.draw(gl);

            gl.glPopMatrix();
        }
    }
}
