/*
 * Runs a flower-field live wallpaper on top of LandscapeEngine, filling the shared sprite list
 * with flowers, grass, a background, particles and butterflies according to FlowerSettings. Each
 * draw first calls checkChangedSettings, which compares cached copies (model ids, counts, sizes)
 * against the settings and reloads images or replants when one differs. Loading clears a class's
 * drawables, adds a Plane per image, then plants. Planting removes that class's sprites and
 * rebuilds them under synchronized(this) before sorting. initFlowerDraw then derives ground level,
 * horizon and the sky square. A double tap toggles travelling, and tick drives the rearrange
 * slide-down, replant and slide-up cycle.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.fenrovo.glwallpaper.GLWallpaperHelper;
import com.fenrovo.glwallpaper.GLWallpaperSettings;
import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.fenrovo.opengl.Square;
import com.zenmevia.game.Util;

import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class FlowerEngine extends LandscapeEngine {

	public Square ground;
	public float groundLevel;
	public float groundAngle;
	public float plantFarY;
	public float plantMaxDistance;
	public FlowerHelper h;
	public int maxDistance;
	public int flowerRowCount;
	public boolean randomFlowerOrder;
	public int flowerCount;
	public float plantXDistance;
	public int flowerSize;
	public int flowerYOffset;
	public boolean flowersInitialized;
	public boolean grassInitialized;
	/**
	 * The -1 start values differ from any non-negative settings id, so the first pass of
	 * checkChangedSettings past its counter threshold loads those images.
	 */
	public int flowerModels = -1;
	public int particleModels = -1;
	public int backgroundModel = -1;
	public int butterflyModels = -1;
	public int butterflyCount;
	public float butterflyNearZ;
	public float butterflyFarZ;
	/**
	 * HORIZON_CUSTOM matches neither branch in initFlowerDraw, so horizonLevel keeps whatever
	 * value was set elsewhere.
	 */
	public int horizonLevelType = HORIZON_PLANT_MAX_DISTANCE;
	static final public int HORIZON_PLANT_MAX_DISTANCE = 0;
	static final public int HORIZON_FARTHEST_FLOWER = 1;
	static final public int HORIZON_CUSTOM = 2;

	public FlowerSettings s;
	public float grassXDistance;
	/**
	 * Planting always uses Math.abs(startZ), so the nearest row sits at z = -4 and deeper rows go
	 * more negative.
	 */
	public float startZ = 4;
	public float flowerSlideSpeed = 0.05f;
	public float flowerSlideFactor = -1f;
	/**
	 * initFlowerDraw maps the 0–100 groundLevel setting into this range, e.g. 50 gives 0.5 * 0.3 -
	 * 0.3 = -0.15.
	 */
	public float maxGroundLevel = 0;
	public float minGroundLevel = -0.3f;
	public float maxHorizonLevel = 0.5f;
	public Class<? extends Particle> particleClass;
	public Class<? extends Butterfly> butterflyClass;
	public Class<? extends Background> backgroundClass;
	public Class<? extends Grass> grassClass;
	public Class<? extends Flower> flowerClass;
	public boolean particlesInitialized;
	public int flowerColor;
	public Plant farthestPlant;
	public int grassRowCount;
	public boolean drawGround = true;
	public float particleSize;
	public int particleCount;
	public boolean flowerFillScreen = true;
	public boolean flowerRandomRowOffset = true;
	public boolean travelling;
	public long travelStartTime = 0;
	public float lastOffsetX;
	public boolean travellingStopping;
	public boolean enableFlowerDraw = true;
	public boolean rearranging = false;
	public boolean rearrangeSlideUp = false;
	public boolean rearrangeSlideDown = false;
	public int groundColor = 0xFF225511;
	public int grassModels = -1;
	public float singleGrassRowOffset = 0F;

	public void registerHelper(GLWallpaperHelper helper){
		h = (FlowerHelper) helper;
		super.registerHelper(helper);
	}
	
	public void start(Context context){
		super.start(context);
		farZ = 1000;
	}

	public void registerSettings(OpenGLSettings settings){
		super.registerSettings(settings);
		s = (FlowerSettings) settings;
	}

	/**
	 * The guard makes repeated calls harmless. The depth ranges and sprite classes set here are
	 * the defaults that the loading and planting code reads.
	 */
	public void init(GL10 gl){
		if (!initialized){
			Log.d("flowers","init");
			super.init(gl);
			ground = new Square(10,10);
			birdsMaxY = 1f;
			birdsMinY = 0.5f;
			birdsNearZ = 15;
			birdsFarZ = 50;
			butterflyNearZ = 8;
			butterflyFarZ = 60;
			particleClass = Particle.class;
			butterflyClass = Butterfly.class;
			backgroundClass = Background.class;
			flowerClass = Flower.class;
			grassClass = Grass.class;
			initialized = true;
			s.swayLevel = 80;
		}
	}

	public void initParticles(GL10 gl){
		setParticleSize();
		emitParticles();
	}


	/**
	 * Does nothing until loadParticles has set particlesInitialized. Storing particleCount stops
	 * checkChangedSettings from re-emitting every frame, even when no particle planes exist.
	 */
	public void emitParticles(){
		if (particlesInitialized){
			removeSprites(particleClass);
			particleCount = s.particleCount;
			if (drawables.getModelCount(particleClass) > 0){

				synchronized (this) {
					for (int i = 0; i < s.particleCount; i++) {
						try {
							Particle particle = particleClass.newInstance();
							particle.registerEngine(this);
							particle.init();
							particle.offset();
							sprites.add(particle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}


	/**
	 * Rebuilds all flowers in one of three layouts: random depths, screen-filling rows, or a
	 * square grid. Copying maxDistance, flowerCount and flowerRowCount from the settings is what
	 * silences the matching change checks.
	 */
	public void plantFlowers(){
		if (flowersInitialized){
			int flowerRowCountFinal;
			maxDistance = s.maxDistance;
			flowerCount = s.flowerCount;
			flowerRowCount = s.flowerRowCount;
			Log.d("flowers", "plant flowers");
			removeSprites(flowerClass);

			// The grid is square, so e.g. flowerCount 50 gives 7 rows of 7. The remaining flowers
			// are dropped.
			flowerRowCountFinal = (int) Math.sqrt(s.flowerCount);

			float flowerRowCountHalf = flowerRowCountFinal/2.0f;
			plantXDistance = (float) (1/(float)flowerRowCountFinal*aspect*0.415*2*1.8f );

			plantMaxDistance = getMaxDistance();

			randomFlowerOrder = s.randomFlowerOrder;
			if (s.randomFlowerOrder){
				synchronized(this){
					for (int i = 0; i < s.flowerCount;i++){
						try {
							Flower flower = flowerClass.newInstance();
							flower.registerEngine(this);
							// Random depth lies between -startZ and -(startZ + plantMaxDistance).
							flower.z = -(rand.nextFloat()*plantMaxDistance + Math.abs(startZ));
							flower.init();
							// The x spread is the visible width at that depth plus one flower
							// width, so flowers may straddle the screen edges.
							flower.x = realOffsetX + (rand.nextFloat() - 0.5f ) * ((1f * (-flower.z) * aspect *0.415f*2) + flower.plane.width);
							flower.y = getY(0.09f, flower.z, flower.plane.height);
							flower.swayOffset = this.rand.nextInt(1000);
							flower.active = true;
							sprites.add(flower);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sprites are sorted after every rebuild because draw order depends on list
					// order.
					Collections.sort(sprites);
				}
			} else {

				if (flowerFillScreen){
					int flowerRowCount = s.flowerRowCount;
					// Row f sits at accumulated depth r*(0+1+…+f). With r = 0.5 the rows land at
					// 0, 0.5, 1.5, 3.0 beyond startZ, and findDistance picks r so the last row
					// lands near plantMaxDistance.
					float r = findDistance(flowerRowCount);
					plantXDistance = 0.8f;
					int countTotal = 0;
					synchronized(this){
						float d = 0;
						for (int f = 0; f < flowerRowCount; f++){
							d += r*f;
							int count = 0;
							float off = 0;
							Flower flower = null;
							// fill the row until a flower falls outside the visible area
							while (true){
								try {
									flower = flowerClass.newInstance();
									flower.registerEngine(this);
									flower.init();
									flower.z = -(Math.abs(startZ) + d);

									if (flowerRandomRowOffset && off == 0){
										// One random shift per row, up to one plane width, keeps
										// rows from lining up in columns.
										off = rand.nextFloat()*flower.plane.width;
									}
									// Each flower starts at the left screen edge for its depth and
									// steps right by 0.8 of a plane width.
									flower.x = -off+realOffsetX + (getX(0f, flower.z, flower.plane) - flower.plane.width*0.5f) + (count*flower.plane.width*(plantXDistance));

									flower.row = f;
									flower.swayOffset = this.rand.nextInt(1000);
									flower.active = true;
									count++;
									sprites.add(flower);
									countTotal++;
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A null flower ends the row.
								if (flower == null){
									break;
								}
								// The first flower is always kept. After that, the row stops at
								// the first flower that is off screen, and that flower stays in
								// the list.
								if (count != 1 && !isVisible(flower)){
									break;
								}
							}
						}
						Collections.sort(sprites);
					}
					Log.d("flowers", "total flower count: " + countTotal);
				} else {

					// The grid gives each row a share of the full depth. The spacing added after
					// each row grows with the row index, so far rows are spaced wider.
					float maxRowDistance = plantMaxDistance/ flowerRowCountFinal;
					synchronized(this){
						float d = 0;

						int flowerXCount = 0;
						int flowerYCount = 0;
						for (int i = 0; i < flowerRowCountFinal*flowerRowCountFinal;i++){
							try {
								Flower flower = flowerClass.newInstance();
								flower.registerEngine(this);
								flower.init();
								flower.z = -(Math.abs(startZ) + d);

								// x scales with z, which is negative, so column offsets widen with
								// depth and the grid spans a similar share of the screen at each
								// row.
								flower.x = ((flowerXCount-flowerRowCountHalf) *	plantXDistance*flower.z);
								flower.row = flowerYCount;
								flower.swayOffset = this.rand.nextInt(1000);
								flower.active = true;
								sprites.add(flower);
								flowerXCount++;
								if (flowerXCount >= flowerRowCountFinal){
									flowerXCount =0;
									flowerYCount++;
									d += ((2f*(flowerYCount))/flowerRowCountFinal)*maxRowDistance;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Collections.sort(sprites);
					}
				}
			}
			// getFarthest also counts grass, and the result feeds the HORIZON_FARTHEST_FLOWER
			// horizon in initFlowerDraw.
			farthestPlant = getFarthest();
		}
	}


	/**
	 * Grass rows use the same screen-filling method as flowers. The random row shift always
	 * applies here, and each tuft gets its own random plane before it is measured.
	 */
	public void plantGrass(){
		if (grassInitialized){
			Log.d("flowers", "planting grass");
			grassRowCount = s.grassRowCount;
			int grassRowCountFinal;
			if (s.showGrass){
				plantMaxDistance = getMaxDistance();
				removeSprites(grassClass);

				if (s.grassRowCount > 0){
					grassRowCountFinal = s.grassRowCount;
					float r = findDistance(grassRowCountFinal);

					// A zero spacing factor would place every tuft at the same x and the row would
					// never leave the screen.
					if (grassXDistance == 0){
						grassXDistance = 1;
					}

					int countTotal = 0;


					synchronized(this){
						float d = 0;
						for (int f = 0; f < grassRowCountFinal; f++){

							d += r*f;
							float off = 0;
							int count = 0;
							Grass grass = null;
							// fill the row until a grass tuft falls outside the visible area
							while (true){
								try {
									grass = grassClass.newInstance();
									grass.registerEngine(this);
									grass.init();
									grass.z = -(Math.abs(startZ) + d);
									grass.generateRandomPlane();
									if (off == 0){
										off = rand.nextFloat() * grass.plane.width;
									}
									grass.x =-off+realOffsetX + (getX(0f, grass.z, grass.plane) - grass.plane.width*0.5f) + (count*grass.plane.width*(grassXDistance));
									grass.row = f;
									grass.swayOffset = this.rand.nextInt(1000);
									grass.active = true;
									count++;
									sprites.add(grass);
									countTotal++;
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (grass == null){
									break;
								}
								if (count != 1 && !isVisible(grass)){
									break;
								}
							}
						}
					}

					Log.d("flowers", "total grass count: " + countTotal);
				} else {
					// With no rows, a single tuft is placed at x 0, just in front of startZ (z =
					// -3.99), without calling init.
					try {
						Grass grass = grassClass.newInstance();
						grass.registerEngine(this);
						grass.generateRandomPlane();
						grass.z = -startZ + 0.01f;
						grass.x = 0;
						synchronized(this){
							sprites.add(grass);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the Plant with the most negative z, or null if there are none. On equal depths the
	 * first one in the list wins.
	 */
	public Plant getFarthest(){
		Plant farthest = null;
		synchronized(this){
			for (Sprite sprite : sprites){
				if (sprite instanceof Plant){
					if (farthest == null){
						farthest = (Plant) sprite;
					}
					if (((Plant) sprite).z < farthest.z){
						farthest = (Plant) sprite;
					}
				}
			}
		}
		return farthest;
	}

	// finds the row spacing step whose accumulated row depth best matches plantMaxDistance
	public float findDistance(int rowCount){
		float bestStep = 0;
		float bestTotal = 0;
		// Tries steps 0.1 to about 4.9. The total for a step is step*rowCount*(rowCount-1)/2; e.g.
		// rowCount 5 gives 10*step, so a plantMaxDistance of 3 selects about 0.3.
		for (float i = 0.1f; i < 5; i += 0.1f){
			float total = 0;
			for (int f = 0; f < rowCount; f++){
				total = total + f*i;
			}
			// A step wins only if it is strictly closer than the current best. bestTotal starts at
			// zero, so a step must beat a total of zero; if none does, the result is 0 and all
			// rows collapse to startZ.
			if (Math.abs(total - plantMaxDistance) < Math.abs(bestTotal - plantMaxDistance)){
				bestStep = i;
				bestTotal = total;
			}
		}
		return bestStep;
	}

	public void initBackground(){
		Image image = h.getBackgroundImage(s.backgroundModel);
		if (image != null){
			try {
				removeSprites(backgroundClass);
				Background background = backgroundClass.newInstance();
				background.registerEngine(this);
				background.image = image;
				background.generateRandomPlane();
				// The background is placed at the far edge of the planted field.
				background.z = -(plantMaxDistance);
				background.x = 0;
				background.y = 0;

				customInitBackground(background);
				synchronized(this){
					sprites.add(background);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void customInitBackground(Background background) {
	}

	public void setButterflyCount(GL10 gl){
		butterflyCount = s.butterflyCount;
		removeSprites(butterflyClass);
		// Butterflies are created only when images exist for the current model id, one per counted
		// butterfly.
		Image[] images = h.getButterflyImages(butterflyModels);
		if (images != null){
			Butterfly butterfly;
			for (int i = 0; i < butterflyCount; i++){
				butterfly = new Butterfly(this);
				sprites.add(butterfly);
			}
		}
	}

	public void setSize(GL10 gl, int width, int height){
		Log.d("flowers","set size");
		// farZ is set before super.setSize runs.
		farZ = 1000;

		super.setSize(gl, width, height);
		// A new orientation changes the aspect, so the sky square is trimmed to 90% height and
		// raised. Both plant types are rebuilt because row lengths depend on the visible width.
		if (orientationChanged){
			square.setSize(square.width, square.height*0.9f);
			square.y = square.height*0.1f;
			plantGrass();
			plantFlowers();
		}
	}

	public void loadFlowers(GL10 gl){
		// The flag stays false while planes are replaced, so the plant methods skip work during
		// the reload.
		flowersInitialized = false;
		drawables.clear(gl, flowerClass);
		Image[] images = h.getFlowerImages(s.flowerModels);
		if (images != null){
			for (int i = 0; i < images.length; i++){
				int weight = 1;
				if (images[i] instanceof FlowerImage){
					// Images that are FlowerImage supply a weight to drawables.add; all others use
					// weight 1.
					weight = ((FlowerImage) images[i]).weight;
				}
				drawables.add(flowerClass, new Plane(gl, images[i], this), weight);
			}
		}

		flowersInitialized = true;

		setFlowerSize();
		plantGrass(); 
		plantFlowers();
		// The id is recorded last, so checkChangedSettings stops reloading only after the planting
		// has run.
		this.flowerModels = s.flowerModels; 
	}

	public void loadGrass(GL10 gl){
		grassInitialized = false;
		drawables.clear(gl, grassClass);
		Image[] images = h.getGrassImages(s.grassModels);
		if (images != null){
			for (int i = 0; i < images.length; i++){
				drawables.add(grassClass, new Plane(gl, images[i], this));
			}
		}
		grassInitialized = true;
		plantGrass();
		setFlowerSize();
		this.grassModels = s.grassModels;
	}

	public void loadBackground(GL10 gl){
		drawables.clear(gl, backgroundClass);
		Image image = h.getBackgroundImage(s.backgroundModel);
		if (image != null){
			Bitmap bitmap = loadBitmap(image.resourceId, -2, Bitmap.Config.ARGB_4444);
			drawables.add(backgroundClass, new Plane(gl, image, this));
			bitmap.recycle();
			backgroundModel = s.backgroundModel;
			initBackground();
		} else {
			// Turning showBackground off stops checkChangedSettings from retrying the load on
			// every frame.
			s.showBackground = false;
		}
	}

	public void loadParticles(GL10 gl){
		// Emission is blocked while planes are replaced. initParticles then resizes the planes and
		// emits the particles.
		particlesInitialized = false;
		particleModels = s.particleModels;
		drawables.clear(gl, particleClass);
		Image[] images = h.getParticleImages(s.particleModels);
		if (images != null){
			for (int i = 0; i < images.length; i++){
				drawables.add(particleClass, new Plane(gl, images[i], this), images[i].weight);
			}
		}
		particlesInitialized = true;
		initParticles(gl);
	}

	public void loadButterflies(GL10 gl){
		this.butterflyModels = s.butterflyModels;
		drawables.clear(gl, butterflyClass);
		Image[] images = h.getButterflyImages(this.butterflyModels);
		if (images != null){
			for (int i = 0; i < images.length; i++){
				drawables.add(butterflyClass, new Plane(gl, images[i], this), images[i].weight);

			}
			setButterflyCount(gl);
		}
	}

	public void tick(){
		super.tick();
		lastOffsetX = realOffsetX;
		// Five seconds after a double tap starts travelling, the nearest flower beyond startZ is
		// marked once; travellingStopping keeps it from being marked again.
		if(travelling && SystemClock.uptimeMillis()-travelStartTime > 5000 && !travellingStopping){
			setFrontFlower();
			travellingStopping = true;
		}
		// Once started, rearrangeFlowers is advanced one step per tick until its slide-up phase
		// ends.
		if (rearranging){
			rearrangeFlowers();
		}
	}

	public void draw(GL10 gl){
		benchmark = false;
		maxBenchmarks = 100;
		checkChangedSettings(gl);
		// Settings are applied before the horizon is computed, so a replant in the same frame
		// already affects farthestPlant.
		initFlowerDraw();
		// enableLandscapeDraw is cleared before super.draw, and this class's own pass then draws
		// sky, sun, clouds, ground and sprites.
		enableLandscapeDraw = false;

		super.draw(gl);
		if (enableFlowerDraw){
			drawInit(gl);
			drawSky(gl);
			drawSun(gl);
			drawClouds(gl);
			if (drawGround){
				drawGround(gl);
			}
			drawSprites(gl);
		}
	}


	public void initFlowerDraw(){

		// groundAngle 0–100 maps to a far-edge lift of 0 to maxHorizonLevel.
		plantFarY = 1*(s.groundAngle/100f)*maxHorizonLevel;

		float groundMargin = maxGroundLevel - minGroundLevel;
		groundLevel = (s.groundLevel/100f)*(groundMargin);

		groundLevel += minGroundLevel;
		if (horizonLevelType == HORIZON_FARTHEST_FLOWER){
			if (farthestPlant != null){
				// The horizon is the fractional screen height of the bottom edge of the farthest
				// plant, measured at that plant's depth.
				horizonLevel = getYPercent(getPlantY(farthestPlant)-farthestPlant.plane.height*.5f, farthestPlant.z);// horizon at the farthest plant's level
			} else {
				horizonLevel = 0;
			}
		} else if (horizonLevelType == HORIZON_PLANT_MAX_DISTANCE) {
			// The horizon is where the ground line meets the far edge of the planted field.
			horizonLevel = getYPercent(getPlantY(-startZ - plantMaxDistance), -startZ - plantMaxDistance);
		}

		birdsMinY = horizonLevel + 0.2f;
		flowerColor= fgColor;
		square.z = -400;
		float skyHeight = 1 - horizonLevel;
		// A negative horizon would make the sky taller than the screen range, so its height is
		// capped at 1.
		if (skyHeight > 1){
			skyHeight = 1;
		}
		// The sky square at z -400 spans the view width at that depth (400*aspect*2), and its
		// height is the sky share of 400.
		square.setSize(-square.z * aspect *2, -square.z * skyHeight);
		square.y = getY(horizonLevel, square.z, square.height);
	}

	public Flower getMostRight(int row){
		return (Flower) getMostRight(flowerClass, row);
	}

	public Flower getMostLeft(int row){
		return (Flower) getMostLeft(flowerClass, row);
	}

	/**
	 * Only active sprites of the given class in the given row are compared; the result is null if
	 * none match. The class must be a Plant subtype because of the cast.
	 */
	public Plant getMostRight(Class<? extends Sprite> clazz, int row){
		Plant plant = null;
		for (Sprite sprite : sprites){
			if (sprite == null){
				continue;
			}
			if (sprite.active){
				if (clazz.isInstance(sprite)){
					if (((Plant) sprite).row == row){
						if (plant == null){
							plant = (Plant) sprite;
						}
						if (sprite.x > plant.x){
							plant = (Plant) sprite;
						}
					}
				}
			}
		}
		return plant;
	}

	public Plant getMostLeft(Class<? extends Sprite> clazz, int row){
		Plant plant = null;
		for (Sprite sprite : sprites){
			if (sprite == null){
				continue;
			}
			if (sprite.active){
				if (clazz.isInstance(sprite)){
					if (((Plant) sprite).row == row){
						if (plant == null){
							plant = (Plant) sprite;
						}
						if (sprite.x < plant.x){
							plant = (Plant) sprite;
						}
					}
				}
			}
		}
		return plant;
	}


	/**
	 * Unlike getMostRight and getMostLeft, inactive flowers count here. A positive direction picks
	 * the rightmost flower, any other value the leftmost.
	 */
	public Flower getFarthest(int row, int direction){
		Flower ret = null;
		for (Sprite sprite : sprites){

			if (sprite instanceof Flower){
				if (((Flower) sprite).row == row){
					if (ret == null){
						ret = (Flower) sprite;
					}
					if (direction > 0){
						if (sprite.x > ret.x){
							ret = (Flower) sprite;
						}
					} else {
						if (sprite.x < ret.x){
							ret = (Flower) sprite;
						}
					}
				}
			}
		}
		return ret;
	}

	public void checkChangedSettings(GL10 gl){
		super.checkChangedSettings(gl);

		// The counter thresholds stagger reloads across frames: grass, then particles, flowers,
		// background and particle size, butterflies, and butterfly count.
		if (counter>4 && grassModels != s.grassModels){
			loadGrass(gl);
		}

		// Particle images load only when some particles are requested.
		if (counter>5 && s.particleCount > 0 && particleModels != s.particleModels){
			loadParticles(gl);
		}
		if (counter>5 && particlesInitialized && particleCount != s.particleCount){
			emitParticles();
		}

		if (counter>6 && flowerModels != s.flowerModels){
			loadFlowers(gl);
		}

		if (counter>6 && flowersInitialized){
			if ( flowerRowCount != s.flowerRowCount || flowerCount != s.flowerCount){
				plantFlowers();
			}
		}
		if (counter>10 && s.showBackground && s.backgroundModel != backgroundModel){
			loadBackground(gl);
		}
		if (counter>10){
			if (s.particleSize != particleSize){
				setParticleSize();
			}  
		}
		if (counter>11 && butterflyModels != s.butterflyModels){
			loadButterflies(gl);
		}
		if (counter>12 && butterflyCount != s.butterflyCount){
			setButterflyCount(gl);
		}
		// The checks from here on have no counter threshold and run on every call.
		if (s.flowerSize != flowerSize){
			setFlowerSize();
		}
		if (randomFlowerOrder != s.randomFlowerOrder || maxDistance != s.maxDistance){
			plantFlowers();
		}
		if (groundAngle != s.groundAngle){
			setGroundAngle();
		}
	}

	public void setGroundAngle(){
		groundAngle = s.groundAngle;
	}

	public void setOffset(float x, float y) {
		if (s.scrollType == GLWallpaperSettings.SCROLL_TYPE_OFFSET){
			// Only horizontal offset is used. With scrollSpeed 50, an x of 0.5 becomes 0.5*5*0.5 =
			// 1.25.
			super.setOffset(x*5*(s.scrollSpeed/100f), 0);
		}
	}

	public void swipe(float x, float y) {
		if (s.scrollType == GLWallpaperSettings.SCROLL_TYPE_SWIPE){
			// Swipes are clamped to ±300 before scaling. A full 300 at scrollSpeed 100 moves
			// offsetX by 2.5, and the subtraction makes the scene move opposite to the swipe.
			if (x > 300){
				x = 300;
			}
			if (x < -300){
				x = -300;
			}
			offsetX -= x/600f*5 * (s.scrollSpeed/100f);
		}
	}

	public void doubleTap(float x, float y){
		super.doubleTap(x, y);
		travelStartTime = SystemClock.uptimeMillis();
		travelling = !travelling;
	}

	public boolean isVisible(float x, float y, float z, float width, float height){
		return isVisible(x, y, z, width, height, realOffsetX, 0);
	}

	/**
	 * Only x is tested. The visible half-width at depth z is aspect*|z|/2; e.g. aspect 1.5 at z -4
	 * gives 3, so a 1-wide sprite at x 3.4 has its left edge at 2.9 and counts as visible. Sprites
	 * at z ≥ 0 are never visible.
	 */
	public boolean isVisible(float x, float y, float z, float width, float height, float offsetX, float offsetY){
		if (z < 0){
			x -= offsetX;
			if (x+(width*.5f) > aspect*z*.5f && x-(width*.5f) < -aspect*z*.5f){
				return true;
			}
		}
		return false;
	}

	public float getMaxDistance(){
		// The resource integer is in thousandths and is scaled by the maxDistance percentage; e.g.
		// 20000 at 50 gives 20 * 0.5 = 10.
		return Math.abs(context.getResources().getInteger(R.integer.MaxDistance))/1000f*(s.maxDistance/100f);
	}

	/**
	 * Gives y as a fraction of the distance from getY(0) to getY(1) at the same depth, the inverse
	 * of getY for fractions.
	 */
	public float getYPercent(float y,float z){
		float max = getY(1f, z, 0);
		float min = getY(0, z, 0);
		return (y-min)/(max-min);

	}



	public void setFlowerSize(){
		synchronized(this){
			for (Plane plane : drawables.getPlanes(Plant.class)){
				// The scale is 0.5 + 4*size/100 of the original size, so flowerSize 25 gives 1.5x.
				// The replant below follows because row lengths depend on plane width.
				plane.setSize((plane.origWidth*0.5f) + (plane.origWidth*4*(s.flowerSize/100f)),
						(plane.origHeight*0.5f) + (plane.origHeight*4*(s.flowerSize/100f)));
			}
			if (s.flowerRowCount > 0 || s.grassRowCount > 0){
				plantGrass();
				plantFlowers();
			}
			flowerSize = s.flowerSize;
		}
	}

	public void setParticleSize(){
		synchronized(this){
			particleSize = s.particleSize;
			for (Plane plane : drawables.getPlanes(Particle.class)){
				// Particles scale by 0.5 + 2*size/100; particleSize 50 gives 1.5x.
				plane.setSize((plane.origWidth*0.5f) + (plane.origWidth*2*(particleSize/100f)),
						(plane.origHeight*0.5f) + (plane.origHeight*2*(particleSize/100f)));
			}
		}
	}


	public void drawGround(GL10 gl){
		// The ground quad sits at z -10, and its height grows with horizonLevel so its top reaches
		// the horizon.
		ground.setSize(aspect*20*2*0.415f, 20*horizonLevel*0.415f*2);
		float y = getY(0, 10, ground.height);
		gl.glPushMatrix();
		gl.glTranslatef(0, y-10*horizonLevel, -10);
		ground.setColor(Util.colorMultiply(groundColor, flowerColor));
		ground.draw(gl);
		gl.glPopMatrix();
	}

	/**
	 * The first call starts a slide-down on all flowers. Later calls, from tick, wait until no
	 * flower has a non-zero slideDir. Then flowers are replanted and slide back up, and the cycle
	 * ends once the upward slides finish.
	 */
	public void rearrangeFlowers(){
		if (!rearranging){
			rearranging = true;
			rearrangeSlideDown = true;
			rearrangeSlideUp = false;
			synchronized(this){
				for (Sprite sprite : sprites){
					if (sprite instanceof Flower){
						((Flower) sprite).slideDir = flowerSlideSpeed;
					}
				}
			}
		} else {
			boolean greater = false;
			synchronized(this){
				for (Sprite sprite : sprites){
					if (sprite instanceof Flower){
						if (((Flower)sprite).slideDir != 0){
							greater = true;
						} else {
							if (rearrangeSlideDown){
								// During slide-down, a flower that has stopped is hidden until the
								// replant replaces it.
								sprite.active = false;
							}
						}
					}
				}
			}
			if (!greater){
				if (rearrangeSlideDown){
					// The replant creates new, unsorted flowers, so slide is set to 1 on each and
					// the list is sorted again afterwards.
					plantFlowers();
					rearrangeSlideDown = false;
					rearrangeSlideUp = true;
					synchronized(this){
						for (Sprite sprite : sprites){
							if (sprite instanceof Flower){
								((Flower) sprite).slide = 1;
								((Flower) sprite).slideDir = -flowerSlideSpeed;
							}
						}
					}
					synchronized(this){
						Collections.sort(sprites);
					}
				} else {
					rearranging = false;
				}
			}
		}
	}

	/**
	 * Marks the flower nearest the camera among those farther than startZ. Flowers at or in front
	 * of startZ are ignored.
	 */
	public void setFrontFlower(){
		Flower ret = null;
		for (Sprite sprite : sprites){
			if (sprite instanceof Flower){
				if (Math.abs(sprite.z) > Math.abs(startZ)){
					if (ret == null){
						ret = (Flower) sprite;
					}
					if (Math.abs(sprite.z) < Math.abs(ret.z)){
						ret = (Flower) sprite;
					}
				}
			}
		}
		if (ret != null){
			ret.frontPlant = true;
		}
	}


	/**
	 * Non-front flowers that have come closer than startZ are moved back to between half and all
	 * of plantMaxDistance beyond startZ, and they fade in from zero in steps of 0.05.
	 */
	public void removeCloseFlowers(){
		for (Sprite sprite : sprites){
			if (sprite instanceof Flower){
				if (!((Flower)sprite).frontPlant){
					if (Math.abs(sprite.z) < Math.abs(startZ)){
						sprite.z = -(Math.abs(startZ) + (rand.nextFloat()*0.5f+0.5f)*Math.abs(plantMaxDistance));
						sprite.fade = 0;
						sprite.fadeStep = 0.05f;
					}
				}
			}
		}
	}

	public void customDraw(GL10 gl, Sprite sprite) {
	}

	public float getFlowerY(Flower flower){
		return getPlantY(flower);
	}

	public float getPlantY(Sprite sprite){
		// The sprite is raised by half its plane height above the ground line at its depth.
		return getPlantY(sprite.z) + sprite.plane.height*0.5f;
	}

	/**
	 * Interpolates linearly between the ground line at the near plane (b) and at the far edge (a),
	 * which the ground angle lifts. A z halfway through the field returns the midpoint of a and b.
	 */
	public float getPlantY(float z){
		float a = getY(groundLevel + (s.groundAngle/100f)*maxHorizonLevel, -plantMaxDistance-startZ, 0);
		float b = getY(groundLevel, startZ, 0);
		return ((Math.abs(z)-startZ)/plantMaxDistance)*(a-b) + b;
	}

	public void travellingStopped() {
	}

}
