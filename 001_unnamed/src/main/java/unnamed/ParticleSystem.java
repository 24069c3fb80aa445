/*
 * Runs a fixed pool of 32 particles whose look comes from up to 24 registered types. addType
 * precomputes, in 16.16 fixed point, a start size and colour and a per-frame step for each, so
 * they change linearly with age. spawn claims the first free pool slot and records position,
 * velocity, life and draw layer. update ages and moves each live particle once per frame,
 * remembering its previous position. paint draws the live particles of one layer relative to the
 * renderer camera, as a circle, square, trail line or cross chosen by the type's shape. spawn and
 * update share the cursor field as their loop index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {
    public int maxParticles = 32;
    /**
     * Per particle: 0 and 1 position in 16.16, 2 type, 3 life, 4 age in frames, 6 and 7 velocity
     * in 16.16, 16 and 17 position before the last update, and 18 to 21 extra values, with the
     * draw layer in 19.
     */
    public int[][] particleData = new int[maxParticles][22];
    public boolean[] particleActive = new boolean[maxParticles];
    public int cursor;
    /**
     * Per type: 0 movement flags, 5 start size and 11 to 13 start red, green and blue in 16.16, 14
     * and 8 to 10 their per-frame steps, 15 shape and 16 duration.
     */
    public int[][] typeData = new int[24][17];
    public int lastType = -1;
    public int particleSize;
    public int particleColour;
    public int offsetX;
    public int offsetY;

    // Values are kept in 16.16 fixed point with per-frame steps over the duration
    public final int addType(int flags, int shape,
                             int startSize, int endSize,
                             int startR, int startG, int startB,
                             int endR, int endG, int endB, int duration) {
        // Returns the new type index, or -1 once all 24 slots are used; types are never removed.
        if (lastType < typeData.length - 1) {
            lastType++;
            typeData[lastType][0] = flags;
            // Shift binds looser than minus, so the difference itself is shifted. Dividing by
            // duration + 1 avoids a division by zero at duration 0, and it also means the end
            // value is not quite reached. Size 4 to 12 over 7 frames gives a step of (8 << 16) / 8
            // = 65536, one pixel per frame, so age 7 draws size 11.
            typeData[lastType][14] =
                    (endSize - startSize << 16) / (duration + 1);
            typeData[lastType][15] = shape;
            typeData[lastType][5] = startSize << 16;
            typeData[lastType][8] =
                    (endR - startR << 16) / (duration + 1);
            typeData[lastType][9] =
                    (endG - startG << 16) / (duration + 1);
            typeData[lastType][10] =
                    (endB - startB << 16) / (duration + 1);
            typeData[lastType][11] = startR << 16;
            typeData[lastType][12] = startG << 16;
            typeData[lastType][13] = startB << 16;
            typeData[lastType][16] = duration;
            return lastType;
        }
        return -1;
    }



    /**
     * Both overloads end in spawnParticle. x and y are whole pixels, while vx and vy are already
     * 16.16 and are added to the position unchanged each frame, so vx 65536 moves one pixel per
     * frame.
     */
    public final void spawn(int type, int x, int y, int vx, int vy, int life, int drawLayer) {
        spawn(type, x, y, vx, vy, life, 0, drawLayer);
    }

    public final void spawn(int type, int x, int y, int vx, int vy, int life, int extraA, int drawLayer) {
        spawnParticle(type, x, y, vx, vy, life, extraA, drawLayer, 0, 0);
    }

    private void spawnParticle(int type, int x, int y, int vx, int vy, int life, int extraA, int drawLayer, int extraC, int extraD) {
        try {
            // Linear scan for the first inactive slot; when all 32 are live, the particle is
            // dropped and nothing is reported.
            this.cursor = 0;
            while (this.cursor < this.maxParticles && this.particleActive[this.cursor]) {
                ++this.cursor;
            }
            if (this.cursor < this.maxParticles) {
                this.particleActive[this.cursor] = true;
                this.particleData[this.cursor][0] = x << 16;
                this.particleData[this.cursor][1] = y << 16;
                // Seeding the previous position with the spawn point gives a trail shape drawn
                // before the first update zero length.
                this.particleData[this.cursor][16] = x << 16;
                this.particleData[this.cursor][17] = y << 16;
                this.particleData[this.cursor][2] = type;
                this.particleData[this.cursor][3] = life;
                // Age starts at 0, so paint shows the type's start size and colour until update
                // runs.
                this.particleData[this.cursor][4] = 0;
                this.particleData[this.cursor][6] = vx;
                this.particleData[this.cursor][7] = vy;
                this.particleData[this.cursor][18] = extraA;
                // drawLayer is the layer that paint() filters on.
                this.particleData[this.cursor][19] = drawLayer;
                this.particleData[this.cursor][20] = extraC;
                this.particleData[this.cursor][21] = extraD;
            }
        } catch (Exception ex) {
        }
    }

    public final void update() {
        // cursor is the same field that spawnParticle scans with.
        for (cursor = 0; cursor < maxParticles; cursor++) {
            if (particleActive[cursor]) {
                // The position is saved before moving so the trail shapes can draw from the old
                // position to the new one.
                particleData[cursor][16] = particleData[cursor][0];
                particleData[cursor][17] = particleData[cursor][1];
                particleData[cursor][4]++;
                // A particle is retired once its age passes life, yet it still moves this frame; a
                // life of 0 is therefore retired on the first update.
                if (particleData[cursor][4] > particleData[cursor][3]) {
                    particleActive[cursor] = false;
                }
                // Flag bit 1 enables horizontal movement, bit 2 vertical movement and bit 4
                // gravity; a type with flags 0 stays where it was spawned.
                if (((typeData[particleData[cursor][2]][0]
                        & 1) > 0)) {
                    particleData[cursor][0] +=
                            particleData[cursor][6];
                }
                if (((typeData[particleData[cursor][2]][0]
                        & 2) > 0)) {
                    particleData[cursor][1] +=
                            particleData[cursor][7];
                }
                if (((typeData[particleData[cursor][2]][0]
                        & 4) > 0)) {
                    // 32768 is half a pixel in 16.16, so vertical speed grows by 0.5 pixels per
                    // frame on every frame.
                    particleData[cursor][7] += 32768;
                }
            }
        }
    }

    /**
     * Only live particles whose stored layer equals layer are drawn, so each layer needs its own
     * call. Positions are cut to whole pixels and shifted by the renderer's camera.
     */
    public final void paint(Graphics graphics, TileMapRenderer renderer, int index, int layer) {
        offsetX = renderer.cameraX;
        offsetY = renderer.cameraY;
        for (int idx = 0; idx < maxParticles; idx++) {
            if (particleActive[idx]
                    && ((particleData[idx][19] == layer))) {
                // Size at age a is (start + step × a) >> 16; with start 4 << 16, step 65536 and
                // age 3, that is 7 pixels.
                particleSize =
                        typeData[particleData[idx][2]][5]
                                + typeData[particleData[idx][2]][14]
                                * particleData[idx][4]
                                >> 16;
                // Packs the interpolated red, green and blue channels into one colour
                particleColour =
                        (typeData[particleData[idx][2]][11]
                                + typeData[particleData[idx][2]][8]
                                * particleData[idx][4]
                                >> 16
                                << 16)
                                + (typeData[particleData[idx][2]][12]
                                + typeData[particleData[idx][2]][9]
                                * particleData[idx][4]
                                >> 16
                                << 8)
                                + (typeData[particleData[idx][2]][13]
                                + typeData[particleData[idx][2]][10]
                                * particleData[idx][4]
                                >> 16);
                // Shapes 0 and 1 are a circle and a square of the current size, centred on the
                // particle. Shapes 2 and 3 both draw a line from the current to the previous
                // position, as long as the last move. Shape 4 draws a cross.
                switch (typeData[particleData[idx][2]][15]) {
                    case 0:
                        graphics.setColor(particleColour);
                        graphics.fillArc(
                                (particleData[idx][0] >> 16)
                                        - offsetX
                                        - (particleSize >> 1),
                                (particleData[idx][1] >> 16)
                                        - offsetY
                                        - (particleSize >> 1),
                                particleSize, particleSize, 0, 360);
                        break;
                    case 1:
                        graphics.setColor(particleColour);
                        graphics.fillRect(
                                (particleData[idx][0] >> 16)
                                        - offsetX
                                        - (particleSize >> 1),
                                (particleData[idx][1] >> 16)
                                        - offsetY
                                        - (particleSize >> 1),
                                particleSize, particleSize);
                        break;
                    case 2:
                        graphics.setColor(particleColour);
                        graphics.drawLine(
                                (particleData[idx][0] >> 16)
                                        - offsetX,
                                (particleData[idx][1] >> 16)
                                        - offsetY,
                                (particleData[idx][16] >> 16)
                                        - offsetX,
                                (particleData[idx][17] >> 16)
                                        - offsetY);
                        break;
                    case 3:
                        graphics.setColor(particleColour);
                        graphics.drawLine(
                                (particleData[idx][0] >> 16)
                                        - offsetX,
                                (particleData[idx][1] >> 16)
                                        - offsetY,
                                (particleData[idx][16] >> 16)
                                        - offsetX,
                                (particleData[idx][17] >> 16)
                                        - offsetY);
                        break;
                    case 4:
                        graphics.setColor(particleColour);
                        // An even whole-pixel x draws an upright plus and an odd x a diagonal
                        // cross, so a particle moving sideways alternates between the two.
                        if ((particleData[idx][0] >> 16 & 1) == 0) {
                            graphics.drawLine(
                                    (particleData[idx][0] >> 16)
                                            - offsetX
                                            - (particleSize >> 1),
                                    (particleData[idx][1] >> 16)
                                            - offsetY,
                                    (particleData[idx][0] >> 16)
                                            - offsetX
                                            + (particleSize >> 1),
                                    (particleData[idx][1] >> 16)
                                            - offsetY);
                            graphics.drawLine(
                                    (particleData[idx][0] >> 16)
                                            - offsetX,
                                    (particleData[idx][1] >> 16)
                                            - offsetY
                                            - (particleSize >> 1),
                                    (particleData[idx][0] >> 16)
                                            - offsetX,
                                    (particleData[idx][1] >> 16)
                                            - offsetY
                                            + (particleSize >> 1));
                        } else {
                            graphics.drawLine(
                                    (particleData[idx][0] >> 16)
                                            - offsetX
                                            - (particleSize >> 1),
                                    (particleData[idx][1] >> 16)
                                            - offsetY
                                            - (particleSize >> 1),
                                    (particleData[idx][0] >> 16)
                                            - offsetX
                                            + (particleSize >> 1),
                                    (particleData[idx][1] >> 16)
                                            - offsetY
                                            + (particleSize >> 1));
                            graphics.drawLine(
                                    (particleData[idx][0] >> 16)
                                            - offsetX
                                            + (particleSize >> 1),
                                    (particleData[idx][1] >> 16)
                                            - offsetY
                                            - (particleSize >> 1),
                                    (particleData[idx][0] >> 16)
                                            - offsetX
                                            - (particleSize >> 1),
                                    (particleData[idx][1] >> 16)
                                            - offsetY
                                            + (particleSize >> 1));
                        }
                }
            }
        }
    }
}
