/**
 * Moves a point body in fixed point. advance integrates acceleration into capped velocity and
 * velocity into position, then applies a rule for some kinds; the setters and getters convert
 * between whole units and stored values.
 */
public final class PhysicsBody
{
  public static boolean frozen = false;
	// Positions are fixed point with 9 fractional bits.
	public int x;
	public int y;
	public int velocityX;
	public int velocityY;
	public int accelX;
	public int accelY;
	public int spinRate;
	public int spinAngle;
	public int scoreBonus;
	public int ticks;
	public int kind;
	public int mass;
	public boolean active;
	
	public PhysicsBody(int type)
	{
		scoreBonus = 0;
		ticks = 0;
		velocityX = 0;
		velocityY = 0;
		accelX = 0;
		accelY = 0;
		spinRate = 0;
		spinAngle = 0;
		
		kind = type;
		active = true;
	}
	
	/**
	 * frozen stops motion, but ticks still counts elapsed time. Position moves by velocity *
	 * elapsed >> 15: a velocityX of 32768 over one elapsed unit adds 1, which is 1/512 of a whole
	 * unit.
	 */
	public final void advance(int elapsed, int windForce)
	{
		if (!frozen) {
			velocityX += accelX * elapsed;
			velocityY += accelY * elapsed;
			
			if (velocityX > 2300000) {
				velocityX = 2300000;
				accelX = 0;
			}
			if (velocityY > 2500000) {
				velocityY = 2500000;
				accelY = 0;
			} else if (velocityY < -2500000) {
				velocityY = -2500000;
				accelY = 0;
			}
			x += (velocityX * elapsed >> 15);
			y += (velocityY * elapsed >> 15);
		}
		ticks += elapsed;
		
		switch (kind) {
		case 22:  break;
		default: return;
		// Kind 27 cannot go below y 0: it is clamped there, and velocityY becomes half its
		// magnitude and positive. Kind 22 drifts by windForce.
		case 27: 
			if (y < 0) {
				y = 0;
				velocityY = (Math.abs(velocityY) >> 1);
			}
			return;
		}
		x += (windForce * 256 >> 8);
	}
	
	public final void setPosition(int tileX, int tileY)
	{
		x = (tileX << 9);
		y = (tileY << 9);
	}
	
	public final int getX() {
		return x >> 9;
	}
	
	public final int getY() {
		return y >> 9;
	}
	
	public final void setPositionScaled(int tileX, int tileY)
	{
		x = ((tileX << 9) * 256);
		x >>= 8;
		y = ((tileY << 9) * 256);
		y >>= 8;
	}
	
	public final int getXPrecise() {
		return (x << 8) / 256 >> 9;
	}
	
	public final int getYPrecise() {
		return (y << 8) / 256 >> 9;
	}
}
