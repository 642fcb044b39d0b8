/*
 * Bends a velocity toward an anchor in mode 0, or away from it in any other mode, while the
 * position is inside radius. steer adds a push that is strongest near the anchor and fades to zero
 * at radius, scales it by elapsed time, and rescales the sum to speed. Pushing spends a 2000-unit
 * energy budget; once that is spent, steering pauses for a 1000-unit cooldown and energy refills.
 */
package unnamed;

public final class Spring {
    public Vec2 anchor;
    private int radius;
    private int strength;
    public int mode;
    private int energy;
    private int cooldown;
    private Vec2 result;
    private Vec2 offset;

    Spring() {
        this.anchor = new Vec2(0, 0);
        this.radius = 1 << 12;
        this.strength = 1 << 12;
        this.mode = 0;
        this.energy = 2000;
        this.cooldown = 0;
        this.result = new Vec2();
        this.offset = new Vec2();
    }

    Spring(Vec2 anchor, int radius, int strength, int mode) {
        this.anchor = anchor;
        this.radius = radius;
        this.strength = strength;
        this.mode = mode;
        this.energy = 2000;
        this.cooldown = 0;
        this.result = new Vec2();
        this.offset = new Vec2();
    }

    public final void reset(Vec2 anchor, int radius, int strength, int mode) {
        this.anchor = anchor;
        this.radius = radius;
        this.strength = strength;
        this.mode = mode;
        this.energy = 2000;
        this.cooldown = 0;
        this.result.set(0, 0);
        this.offset.set(0, 0);
    }

    /**
     * Returns this instance's own result vector, which the next call overwrites, so a caller must
     * copy it to keep it.
     */
    public final Vec2 steer(Vec2 position, Vec2 velocity, int speed, int deltaMs) {
        this.result.copyFrom(velocity);
        if (this.cooldown <= 0) {
            this.offset.copyFrom(this.mode == 0 ? this.anchor : position);
            Vec2 delta = this.offset;
            Vec2 origin = this.mode == 0 ? position : this.anchor;
            delta.subtract(origin);
            int length = this.offset.length();
            // A zero offset has no direction to normalize, so the velocity copy comes back
            // unchanged and no energy is spent.
            if (length == 0) {
                return this.result;
            }
            if (length < this.radius) {
                // force is (radius - length) / radius of strength: with radius 4096 and length
                // 1024 it is three quarters of strength, and the next line scales it by deltaMs /
                // 1000.
                int force = StageLoader.multiplyFixed(StageLoader.divideFixed(this.radius - length, this.radius), this.strength);
                this.offset.normalize();
                this.offset.scale(StageLoader.multiplyFixed(StageLoader.divideFixed(deltaMs << 12, 1000 << 12), force));
                this.result.add(this.offset);
                this.result.normalize();
                this.result.scale(speed);
                this.energy -= deltaMs;
                if (this.energy <= 0) {
                    this.cooldown = 1000;
                }
            } else if (this.energy < 2000) {
                // Outside radius, energy recovers by deltaMs per call and can pass 2000 by up to
                // one step.
                this.energy = deltaMs + this.energy;
            }
        } else {
            this.cooldown -= deltaMs;
            if (this.cooldown <= 0) {
                this.energy = 2000;
            }
        }
        return this.result;
    }
}
