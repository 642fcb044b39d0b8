/*
 * Simulates one moving body with integer vectors: step moves it along its velocity, checkWalls
 * tests it against the bounds, collidesWith tests it as a circle against another body, and
 * applyCorrection bounces the velocity off the normal stored in correction. checkWalls applies its
 * normal at once. collidesWith only writes correction, except for a type-3 target, where it
 * rewrites velocity itself. shapeType chooses the form: 0 is a circle around position, 2 is a
 * rectangle with position as its top-left corner, and 3 is a box centred on position. The scratch
 * vectors belong to the body and are overwritten by each check.
 */
package unnamed;

public final class Body{
	/**
	 * For circles, position is the centre. previousPosition is where step found the body before
	 * its last move. velocity is distance per 1000 units of step's dt.
	 */
	public Vec2 position, previousPosition, velocity;
	/**
	 * When true, applyCorrection re-aims bounces that leave the body moving too flat.
	 */
	public boolean steering;
	
	/**
	 * 0 is a circle, 1 a polygon, 2 a rectangle measured from its corner, and 3 a box measured
	 * from its centre.
	 */
	public int shapeType;
	/**
	 * For circles this is the radius. On a type-3 target it scales the bounce angle in
	 * collidesWith instead.
	 */
	public int radius;
	/**
	 * Full width and height, not half extents. Type-3 tests halve them with >>1.
	 */
	public Vec2 size;
	private Vec2[] vertices;

	/**
	 * The contact normal written by checkWalls and collidesWith and read by applyCorrection. Only
	 * its direction matters there, because the reflection divides by its own squared length.
	 */
	public Vec2 correction;


	/**
	 * Per-body scratch vectors, refilled on every collidesWith call, so their values do not carry
	 * over between calls.
	 */
	private Vec2 tempA, tempB, tempC, tempD, tempE, overlap, vertex;
	
	private void initVectors(){
		correction =new Vec2();
		tempA = new Vec2();
		tempB = new Vec2();
		tempC = new Vec2();
		tempD = new Vec2();
		tempE = new Vec2();
		overlap = new Vec2();
		vertex = new Vec2();
	}	
	
	/**
	 * Zeroes correction and all scratch vectors in place, so a reused body starts with no pending
	 * normal.
	 */
	final void resetVectors(){
		this.correction.set(0,0);
		
		this.tempA.set(0,0);
		this.tempB.set(0,0);
		this.tempC.set(0,0);
		this.tempD.set(0,0);
		this.tempE.set(0,0);
		this.overlap.set(0,0);
		this.vertex.set(0,0);
	}


	/**
	 * Builds a circle at the origin, at rest, with radius 1<<12 = 4096.
	 */
	Body() {
		this.position = new Vec2(0, 0); 
		this.previousPosition = new Vec2(0, 0);
		this.velocity = new Vec2(0, 0);
		this.shapeType = 0;
		this.radius = 1 << 12;
		this.steering = false;
		
		initVectors();
	}
	
	/**
	 * Builds a rectangle that keeps the passed pos, vel and size objects as its own fields.
	 * Changes made through the caller's references therefore move this body too. Only
	 * previousPosition is a fresh copy.
	 */
	Body(Vec2 pos, Vec2 vel, Vec2 size) {
		this.shapeType = 2;
		this.position = pos; 
		this.previousPosition = new Vec2(pos);
		this.velocity = vel;
		this.velocity.length();
		this.size = size;
		this.steering = false;
		initVectors();
	}

	/**
	 * Turns an existing body back into a circle by overwriting its vectors in place rather than
	 * replacing them, then clears any leftover correction.
	 */
	public final void setup(int x, int y, int vx, int vy, int r) {
		this.shapeType = 0;
		this.position.set(x, y);
		this.previousPosition.set(x, y);
		this.velocity.set(vx, vy);
		this.velocity.length();
		this.radius = r;
		this.steering = false;
		resetVectors();
	}

	/**
	 * A body with zero velocity is left alone, so its previousPosition keeps the value from its
	 * last real move.
	 */
	public final void step(int dt) {
		if(this.velocity.x != 0 || this.velocity.y != 0) {
			this.previousPosition.set(this.position.x, this.position.y);
			// The product is taken before dividing by 1000. For example, vx 4096 and dt 16 give
			// 65536 / 1000 = 65.
			this.position.addXY((this.velocity.x * dt) / 1000, (this.velocity.y * dt) / 1000);
			if(this.shapeType == 1){//polygon
				int i;
				this.vertices = new Vec2[((Object[])null).length << 1];
				Vec2 temp1 = new Vec2();
				Vec2 temp2 = new Vec2();

				for (i = 0; i < ((Object[])null).length; i++) {
					temp1.set(((Vec2)null).x, ((Vec2)null).y);
					temp2.set(((Vec2)null).x, ((Vec2)null).y);
					(temp2).subtract(temp1);
					//rotate the edge by 90 degrees to get its normal
					int negX = -(temp2).x;
					(temp2).x = (temp2).y;
					(temp2).y = negX;
					(temp2).normalize();
					temp2.scale(this.radius);

					this.vertices[(i << 1)] = new Vec2((Vec2)null);
					this.vertices[(i << 1)].add(temp2);
					this.vertices[(i << 1) + 1] = new Vec2((Vec2)null);
					this.vertices[(i << 1) + 1].add(temp2);

				}
			}
		}
	}

	/**
	 * Returns 1 for left, 2 for right, 3 for top and 4 for bottom, or 0. A side only counts while
	 * the velocity still points out through it, so a body already turning back is not hit twice.
	 */
	public final int checkWalls(int minX, int minY, int maxX, int maxY) {
		// Rectangles only report the side hit. Their velocity and correction are left unchanged.
		if(this.shapeType == 2) {//rect
			if (this.position.x < 0 && this.velocity.x < 0) {
				return 1;
			} else if (this.position.x + this.size.x > maxX && this.velocity.x > 0) {
				return 2;
			} else if (this.position.y < 0 && this.velocity.y < 0) {
				return 3;
			} else if (this.position.y + this.size.y > maxY && this.velocity.y > 0) {
				return 4;
			}
			return 0;
		}
		// Circles test their edge, position plus or minus radius, and bounce immediately through
		// applyCorrection. Only the first matching side in the order left, right, top, bottom is
		// handled.
		int res = 0;
		
		if (this.position.x - this.radius < 0 && 
			this.velocity.x < 0){
			// A normal of length 4096 along x. Reflecting across it flips only velocity.x.
			this.correction.set(-1 << 12, 0);
			applyCorrection();
			res = 1;
		}
		else if (this.position.x + this.radius > maxX && 
			this.velocity.x > 0) {
			this.correction.set(1 << 12, 0);
			applyCorrection();
			res = 2;
		}
		else if (this.position.y - this.radius < 0 && 
			this.velocity.y < 0) {
			this.correction.set(0, -1 << 12);
			applyCorrection();
			res = 3;
		}
		else if (this.position.y + this.radius > maxY && 
			this.velocity.y > 0) {
			this.correction.set(0, 1 << 12);
			applyCorrection();
			res = 4;
		}
		
		// After a circle bounces, a nonzero vertical speed below 13 is raised to 13, or lowered to
		// -13 when negative, so the body keeps drifting vertically. For example, vy 5 becomes 13.
		if(res != 0 && this.shapeType == 0){
			if (this.velocity.y < 0 && this.velocity.y > -13) this.velocity.y = -13;
			else if (this.velocity.y > 0 && this.velocity.y < 13) this.velocity.y = 13;
		}

		return res;
	}

	/**
	 * Treats this body as a circle and S according to its shapeType. It returns true on contact
	 * and leaves the response in correction, or, for type 3, in velocity.
	 */
	public final boolean collidesWith(Body S) {

		if (S.shapeType == 0) {
		//This is CIRCLE(this)
		//And S is CIRCLE
			//check if AABBs intersect
			if(this.position.x + this.radius > S.position.x - S.radius && this.position.x - this.radius < S.position.x + S.radius
				&& this.position.y + this.radius > S.position.y - S.radius && this.position.y - this.radius < S.position.y + S.radius){

				

				//translate to S position on local origin
				this.tempA.copyFrom(this.position);
				//it is v1 = p1 - p2;
				this.tempA.subtract(S.position);

				// check1 holds when the squared centre distance is below the squared sum of radii.
				// check2 holds when the body is moving toward S or across it, not away from it.
				boolean check1 = this.tempA.dot(this.tempA) < StageLoader.multiplyFixed(this.radius + S.radius, this.radius + S.radius),
						check2 = this.tempA.dot(this.velocity) <= 0;
				if (check1 && check2) {
					// The normal is the vector from S's centre to this centre.
					this.correction.copyFrom(this.tempA);
					return true;
				}
			}
			
		} else if (S.shapeType == 2) {
		//This is CIRCLE(this)
		//And S is RECTANGLE
			int i;
			//check if AABBs intersect
			if(this.position.x + this.radius > S.position.x && this.position.x - this.radius < S.position.x + S.size.x
				&& this.position.y + this.radius > S.position.y && this.position.y - this.radius < S.position.y + S.size.y){
				// Tries the corners in the order top-left plus height, top-right plus height, the
				// position corner, then position plus width. The first corner that meets both
				// tests decides the result.
				for (i = 0; i < 4; i++) {
					//translate C to S position on local origin
					this.tempA.copyFrom(this.position);

					//assign S's "vertices"
					switch (i) {
						case 0:
						this.vertex.set(S.position.x, S.position.y + S.size.y);
						break;

						case 1:
						this.vertex.set(S.position.x + S.size.x, S.position.y + S.size.y);
						break;

						case 2:
						this.vertex.set(S.position.x, S.position.y);
						break;

						default:
						this.vertex.set(S.position.x + S.size.x, S.position.y);
					}

					this.tempA.subtract(this.vertex);

					//Check if C is colliding with vertex[i]
					if (this.position.x - this.radius < this.vertex.x && this.position.x + this.radius > this.vertex.x
						&& this.position.y - this.radius < this.vertex.y && this.position.y + this.radius > this.vertex.y) {

						//Calculate overlap
						this.overlap.set(
						Math.min(this.position.x + this.radius, S.position.x + S.size.x) -
						Math.max(this.position.x - this.radius, S.position.x),
						Math.min(this.position.y + this.radius, S.position.y + S.size.y) -
						Math.max(this.position.y - this.radius, S.position.y));

						// Each time is overlap*13 divided by the distance moved on that axis in
						// the last step, so a smaller value means the overlap was crossed more
						// recently on that axis. No movement on an axis gives Integer.MAX_VALUE,
						// so the other axis always wins.
						int timeX;
						if(Math.abs(this.position.x - this.previousPosition.x) == 0)
							timeX = Integer.MAX_VALUE;
						else
							timeX = StageLoader.divideFixed(StageLoader.multiplyFixed(this.overlap.x, 13), Math.abs(this.position.x - this.previousPosition.x));
						
						int timeY;
						if(Math.abs(this.position.y - this.previousPosition.y) == 0)
							timeY = Integer.MAX_VALUE;
						else
							timeY = StageLoader.divideFixed(StageLoader.multiplyFixed(this.overlap.y, 13), Math.abs(this.position.y - this.previousPosition.y));

						// A corner counts only if the vector from the corner to the centre does
						// not point the same way as the velocity.
						boolean check1 = (this.tempA.dot(this.velocity) <= 0);
						if (check1) {
							// Ties go to the vertical axis. The normal's sign opposes the
							// velocity, though the reflection in applyCorrection does not depend
							// on that sign.
							if (timeY <= timeX) {
								if (this.velocity.y > 0) this.correction.set(0, -1 << 12);
								else if (this.velocity.y < 0) this.correction.set(0, 1 << 12);
							} else {
								if (this.velocity.x > 0) this.correction.set(-1 << 12, 0);
								else if (this.velocity.x < 0) this.correction.set(1 << 12, 0);
							}
							return true;
						}
					}
				}

				//If isn't colliding with any of the rectangle's vertices
				//verify the edges only considering standard movements(top to bottom and right to left side)
				if (this.velocity.x > 0 && this.position.y > S.position.y && this.position.y < S.position.y + S.size.y && this.position.x - this.radius < S.position.x + (S.size.x >> 1) && this.position.x + this.radius > S.position.x) {
				
					// With no corner hit, the edges are tried in the order right-moving,
					// down-moving, left-moving, up-moving. Each needs the centre within the
					// rectangle's span on the other axis and the circle reaching only the half of
					// the rectangle it enters first.
					this.correction.set(1 << 12, 0);
					return true;
				} else if (this.velocity.y > 0 && this.position.x > S.position.x && this.position.x < S.position.x + S.size.x && this.position.y - this.radius < S.position.y + (S.size.y >> 1) && this.position.y + this.radius > S.position.y) {
				
					this.correction.set(0, 1 << 12);
					return true;
				} else if (this.velocity.x < 0 && this.position.y > S.position.y && this.position.y < S.position.y + S.size.y && this.position.x - this.radius < S.position.x + S.size.x && this.position.x + this.radius > S.position.x + (S.size.x >> 1)) {
				
					this.correction.set(-1 << 12, 0);
					return true;
				} else if (this.velocity.y < 0 && this.position.x > S.position.x && this.position.x < S.position.x + S.size.x && this.position.y - this.radius < S.position.y + S.size.y && this.position.y + this.radius > S.position.y + (S.size.y >> 1)) {
				
					this.correction.set(0, -1 << 12);
					return true;
				}
			}
			
		} else if (S.shapeType == 1) {
		//This is CIRCLE(this)
		//And S is POLYGON
			int i;
			int vertMax,vertMin,vertYMax,vertYMin;

			vertMin = S.position.x + ((Vec2)null).x;
			vertMax = S.position.x + ((Vec2)null).x;
			vertYMin = S.position.y + ((Vec2)null).y;
			vertYMax = S.position.y + ((Vec2)null).y;

			for (i = 1; i < ((Object[])null).length; i++) {
				int vertX = S.position.x + (((Vec2)null).x);
				int vertY = S.position.y + (((Vec2)null).y);

				if (vertX < vertMin)
				vertMin = vertX;
				if (vertX > vertMax)
				vertMax = vertX;

				if (vertY < vertYMin)
				vertYMin = vertY;
				if (vertY > vertYMax)
				vertYMax = vertY;
			}
			boolean check2 = (this.position.x + this.radius > vertMin && this.position.x - this.radius < vertMax && this.position.y + this.radius > vertYMin && this.position.y - this.radius < vertYMax);

			if (check2) {
				//check all vertices first
				for (i = 0; i < ((Object[])null).length; i++) {
					//translate to S position on local origin
					this.tempA.copyFrom(this.position);
					//it is v1 = p1 - p2 - S.vertices[currentVertex];
					this.tempA.x -= S.position.x + ((Vec2)null).x;
					this.tempA.y -= S.position.y + ((Vec2)null).y;

					boolean crit1 = this.tempA.dot(this.tempA) < 
								StageLoader.multiplyFixed(this.radius, this.radius),
							crit2 = this.tempA.dot(this.velocity) <= 0;

					//Check if C is colliding with vertex[i]
					if (crit1 && crit2) {
						this.correction.copyFrom(this.tempA);
						return true;
					}
				}

				for (i = 0; i < S.vertices.length; i++) {

					this.tempB.copyFrom(S.vertices[i]);
					this.tempB.add(S.position);
					
					this.tempC.copyFrom(
						S.vertices[i == S.vertices.length - 1 ? 0 : i + 1]);
					this.tempC.add(S.position);
					//it is v = v2 - v1;
					this.tempC.subtract(this.tempB);
					this.tempD.copyFrom(this.position);
					this.tempD.subtract(this.tempB);
					//cross product of the edge and the vector to the circle
					if (StageLoader.multiplyFixed(this.tempC.x, this.tempD.y) - StageLoader.multiplyFixed(this.tempC.y, this.tempD.x) < 0) {
						//No collision, the circle is outside this edge
						return false;
					} else if (i == S.vertices.length - 1) {
						//The circle is on this-side of each supports,
						//now check if the circle is heading in this
						//direction
						this.tempE.copyFrom(S.position);
						//it is v = v2 - v1;
						this.tempE.subtract(this.position);

						if (this.tempE.dot(this.velocity) >= 0) {
							this.correction.copyFrom(this.tempE);
							return true;
						}
					}
				}
			}
			
		} else if (S.shapeType == 3) {
		//This is CIRCLE(this)
		//And S is SPECIAL NORMAL VECTOR ALT
			if (this.position.x + this.radius > S.position.x - (S.size.x >> 1) && this.position.x - this.radius < S.position.x + (S.size.x >> 1)
			&& this.position.y + this.radius > S.position.y - (S.size.y >> 1) && this.position.y - this.radius < S.position.y + (S.size.y >> 1)) {
				
				// Applies when the body is falling onto the box with its centre inside the box's
				// width, or whenever it falls straight down.
				if ((this.velocity.x == 0 && this.velocity.y > 0) || (this.velocity.y > 0
				&& this.position.x > S.position.x - (S.size.x >> 1) && this.position.x < S.position.x + (S.size.x >> 1)
				&& this.position.y < S.position.y + (S.size.y >> 1) && this.position.y + this.radius > S.position.y - (S.size.y >> 1))) {
								
					//bounce angle grows with the offset from S's centre, scaled by S.radius
					int dx = S.position.x - this.position.x;
					// dx is S's centre minus this centre, so a body left of centre gets a positive
					// d. d is the offset divided by the half width, then scaled by S.radius, and
					// >>12 keeps its integer part as the angle.
					int d = StageLoader.divideFixed(dx, (S.size.x >> 1));

					int f =  StageLoader.multiplyFixed(
										d,					
									S.radius
								);

					int n = f,
						m = f;
					
					int reflectAngle = (n >> 12);

					// The new direction comes from the table sine and cosine at reflectAngle<<8.
					// Both are negated, so angle 0 gives a straight upward direction, assuming
					// cos(0) is positive.
					this.tempE.set(
						-ResourceLoader.sin(reflectAngle << 8),
						-ResourceLoader.cos(reflectAngle << 8)
					);
				
					// The new direction is scaled to the old speed, so speed is kept and only the
					// heading changes.
					this.tempE.scale(this.velocity.length());
					this.velocity.copyFrom(this.tempE);
					
					return true;
				} else if ((this.velocity.x == 0 && this.velocity.y > 0) || 
				(this.velocity.y > 0 && (
					this.position.x + StageLoader.multiplyFixed(StageLoader.divideFixed(80<<12, 100<<12), this.radius) > S.position.x - (S.size.x >> 1)
					&& this.position.x - StageLoader.multiplyFixed(StageLoader.divideFixed(80<<12, 100<<12), this.radius) < S.position.x + (S.size.x >> 1)
					&& this.position.y < S.position.y + (S.size.y >> 1) 
					&& this.position.y + this.radius > S.position.y - (S.size.y >> 1) 
				))) {
					//bounce angle grows with the offset from S's centre, scaled by S.radius
					int dx = S.position.x - this.position.x;
					int d = StageLoader.divideFixed(dx, (S.size.x >> 1));
					int f =  StageLoader.multiplyFixed(
										d,					
										S.radius
								);
					
					int n = f,
						m = f;

					int reflectAngle = (n >> 12);

					// Snaps steep angles: magnitudes 53 to 64 become ±52, and anything beyond 64
					// becomes ±96. For example, 60 becomes 52 and -70 becomes -96. Angles within
					// ±52 are kept as they are.
					if(reflectAngle > 52 || reflectAngle < -52){
						//SNAP 
						if(reflectAngle <= 64 && reflectAngle >= -64)			
							reflectAngle = (reflectAngle/Math.abs(reflectAngle))*52;
						else
							reflectAngle = (reflectAngle/Math.abs(reflectAngle))*96;
					}

					this.tempE.set(
						-ResourceLoader.sin(reflectAngle << 8),
						-ResourceLoader.cos(reflectAngle << 8)
					);
				
					this.tempE.scale(this.velocity.length());
					this.velocity.copyFrom(this.tempE);
					
					return true;
				}
				
				// Side and upward hits report true without changing velocity or correction.
				// S.position is S's centre, as above.
				if(this.velocity.x > 0 && this.position.y > S.position.y - (S.size.y >> 1) && this.position.y < S.position.y + (S.size.y >> 1) && this.position.x - this.radius < S.position.x + (S.size.x >> 1) && this.position.x + this.radius > S.position.x - (S.size.x >> 1)) {
				return true;
				} else if(this.velocity.x < 0 && this.position.y > S.position.y - (S.size.y >> 1) && this.position.y < S.position.y + (S.size.y >> 1) && this.position.x - this.radius < S.position.x + (S.size.x >> 1) && this.position.x + this.radius > S.position.x - (S.size.x >> 1)) {
					return true;
				} else if(this.velocity.y < 0 && this.position.x > S.position.x - (S.size.x >> 1) && this.position.x < S.position.x + (S.size.x >> 1) && this.position.y - this.radius < S.position.y + (S.size.y >> 1) && this.position.y + this.radius > S.position.y - (S.size.y >> 1)) {
					return true;
				}
			}
		}
		// Also reached when the AABBs miss, when the body moves away, or when S has an unhandled
		// shapeType.
		return false;
	}

	public final void applyCorrection(){
		// A zero normal would make the divisor n·n zero, so nothing is applied.
		if(this.correction.x == 0 && this.correction.y == 0) return;

		// The reflection v - 2(v·n)/(n·n)·n. For example, n = (-4096,0) and v = (-300,200) give
		// temp = 2·(-300) and v = (300,200), if the StageLoader helpers use the same scale as
		// 4096.
		int temp = (2 * StageLoader.divideFixed(
				this.velocity.dot(this.correction),
				this.correction.dot(this.correction)
			)
		);

		this.velocity.set(
			this.velocity.x - StageLoader.multiplyFixed(temp, this.correction.x), 
			this.velocity.y - StageLoader.multiplyFixed(temp, this.correction.y));
			
		// Runs only after a bounce, so it shapes only outgoing directions.
		if(this.steering){
			//correct ball movement so it does not travel too flat
			if (this.velocity.y > 0) {
				if (this.velocity.x > 0) {
					// bottom right
					if (this.velocity.y < StageLoader.multiplyFixed(this.velocity.x, /*0.1758*/StageLoader.ratioFixed(1758, 10000))) {
						int l = this.velocity.length();
						this.velocity.x = StageLoader.multiplyFixed(l, /*0.9875*/StageLoader.ratioFixed(9875, 10000));
						this.velocity.y = StageLoader.multiplyFixed(l, /*0.1736*/StageLoader.ratioFixed(1736, 10000));
					}
				} else {
					// bottom left
					if (this.velocity.y < StageLoader.multiplyFixed(-this.velocity.x, /*0.1758*/StageLoader.ratioFixed(1758, 10000))) {
						int l = this.velocity.length();
						this.velocity.x = -StageLoader.multiplyFixed(l, /*0.9875*/StageLoader.ratioFixed(9875, 10000));
						this.velocity.y = StageLoader.multiplyFixed(l, /*0.1736*/StageLoader.ratioFixed(1736, 10000));
					}
				}

				// A body moving straight down after the bounce gets a small sideways nudge of
				// ratioFixed(1, 10). Upward motion gets no nudge.
				if (this.velocity.x == 0){
					this.velocity.x = StageLoader.ratioFixed(1, 10);
					
				}
			} else {
				// upper right
				if (this.velocity.x > 0) {
					if (-this.velocity.y < StageLoader.multiplyFixed(this.velocity.x, /*0.1758*/StageLoader.ratioFixed(1758, 10000))) {
						int l = this.velocity.length();
						this.velocity.x = StageLoader.multiplyFixed(l, /*0.9875*/StageLoader.ratioFixed(9875, 10000));
						this.velocity.y = -StageLoader.multiplyFixed(l, /*0.1736*/StageLoader.ratioFixed(1736, 10000));
					}

				} else {// upper left
					if (-this.velocity.y < StageLoader.multiplyFixed(-this.velocity.x, /*0.1758*/StageLoader.ratioFixed(1758, 10000))) {
						int l = this.velocity.length();
						this.velocity.x = -StageLoader.multiplyFixed(l, /*0.9875*/StageLoader.ratioFixed(9875, 10000));
						this.velocity.y = -StageLoader.multiplyFixed(l, /*0.1736*/StageLoader.ratioFixed(1736, 10000));
					}
				}
			}
		}
	}
}
