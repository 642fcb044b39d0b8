/*
 * Skips a four-byte record at pos[0] without keeping any of it.
 */
package unnamed;

public final class SpriteHeader {


    public SpriteHeader(byte[] bytes, int[] pos) {
        // 跳过4个字节
        int i = pos[0];
        i++;
        i++;
        i++;
        i++;
        pos[0] = i;
    }
}
