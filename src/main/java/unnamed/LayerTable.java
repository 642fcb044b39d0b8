/*
 * Reads a chunk that lists layers and builds one ChoiceHolder per listed layer. Each holder wraps
 * an object that loads its own chunk by id through the same reader: kind 0 TileMap, 1 TileGrid2, 2
 * TileGrid, 3 TileLayer, 4 GroupTable, 5 Level.
 */
package unnamed;

public class LayerTable {
    private byte version;
    private final ChoiceHolder[] layers;
    
    public LayerTable(final int n, final ChunkReader reader, final MapLoader loader) {
        super();
        final byte[] bytes = reader.readBytes(n);
        // Layout: byte 0 is the version, byte 1 the unsigned entry count (0 to 255), then five
        // bytes per entry.
        int pos = 0;
        ++pos;
        this.version = bytes[0];
        ++pos;
        this.layers = new ChoiceHolder[bytes[1] & 0xFF];
        for (int i = 0; i < this.layers.length; ++i) {
            // Big-endian id, so bytes 00 14 00 1D give 0x0014001D; a kind byte outside 0 to 5
            // stores a null holder.
            final int resourceId = bytes[pos++] << 24 | (bytes[pos++] & 0xFF) << 16 | (bytes[pos++] & 0xFF) << 8 | (bytes[pos++] & 0xFF);
            final int kind = bytes[pos++] & 0xFF;
            ChoiceHolder holder;
            switch (kind) {
                case 4: {
                    holder = new ChoiceHolder(new GroupTable(resourceId, reader));
                    break;
                }
                case 2: {
                    holder = new ChoiceHolder(new TileGrid(resourceId, reader, loader));
                    break;
                }
                case 0: {
                    holder = new ChoiceHolder(new TileMap(resourceId, reader, loader));
                    break;
                }
                case 1: {
                    holder = new ChoiceHolder(new TileGrid2(resourceId, reader, loader));
                    break;
                }
                case 3: {
                    holder = new ChoiceHolder(new TileLayer(resourceId, reader, loader));
                    break;
                }
                case 5: {
                    holder = new ChoiceHolder(new Level(resourceId, reader));
                    break;
                }
                default: {
                    holder = null;
                    break;
                }
            }
            this.layers[i] = holder;
        }
    }
    
    public final byte getVersion() {
        return this.version;
    }
    
    public final ChoiceHolder[] getEntries() {
        return this.layers;
    }
}
