package unnamed;

/**
 * Parses a byte 0 version and a byte 1 count, then 5 bytes per layer: a 4-byte big-endian resource
 * id and a 1-byte kind.
 */
public class LayerTable {
    private byte version;
    private final ChoiceHolder[] layers;
    
    public LayerTable(final int n, final Callback callback, final MapLoader loader) {
        super();
        final byte[] bytes = callback.readBytes(n);
        int pos = 0;
        ++pos;
        this.version = (byte)bytes[0];
        ++pos;
        this.layers = new ChoiceHolder[bytes[1] & 0xFF];
        for (int i = 0; i < this.layers.length; ++i) {
            final int resourceId = bytes[pos++] << 24 | (bytes[pos++] & 0xFF) << 16 | (bytes[pos++] & 0xFF) << 8 | (bytes[pos++] & 0xFF);
            final int kind = bytes[pos++] & 0xFF;
            final ChoiceHolder[] layers = this.layers;
            final int index = i;
            final MapLoader mapLoader = loader;
            final Callback callback2 = callback;
            final int layerKind = kind;
            final int id = resourceId;
            ChoiceHolder holder;
            switch (layerKind) {
                case 4: {
                    holder = new ChoiceHolder(new GroupTable(id, callback2));
                    break;
                }
                case 2: {
                    holder = new ChoiceHolder(new TileGrid(id, callback2, mapLoader));
                    break;
                }
                case 0: {
                    holder = new ChoiceHolder(new TileMap(id, callback2, mapLoader));
                    break;
                }
                case 1: {
                    holder = new ChoiceHolder(new TileGrid2(id, callback2, mapLoader));
                    break;
                }
                case 3: {
                    holder = new ChoiceHolder(new TileLayer(id, callback2, mapLoader));
                    break;
                }
                case 5: {
                    holder = new ChoiceHolder(new Level(id, callback2));
                    break;
                }
                // Unknown kinds leave a null holder, and callers that call getKind on every entry
                // would fail on it.
                default: {
                    holder = null;
                    break;
                }
            }
            layers[index] = holder;
        }
    }
    
    public final byte getVersion() {
        return this.version;
    }
    
    public final ChoiceHolder[] getEntries() {
        return this.layers;
    }
}
