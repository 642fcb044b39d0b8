/*
 * Parses one chunk, fetched through ChunkReader by id n, into an array of group items. The header
 * is followed by a group count, then each group is a kind byte and the data read by the class for
 * that kind: 0 BytePair, 1 SizeHeader, 2 OffsetHeader, 3 SpriteHeader, 4 ByteHeader.
 */
package unnamed;

public final class GroupTable {
    private GroupItem[] groups;
    
    public GroupTable(final int n, final ChunkReader reader) {
        super();
        final byte[] bytes = reader.readBytes(n);
        // the group count follows a 16-byte header
        int pos = 18;
        // The count is big-endian in bytes 16 and 17, so 0x00, 0x03 gives three groups.
        this.groups = new GroupItem[bytes[16] << 8 | (bytes[17] & 0xFF)];
        for (int i = 0; i < this.groups.length; ++i) {
            final int kind = bytes[pos++] & 0xFF;
            // The one-element cursor lets each header constructor report how far it read, and pos
            // is reloaded from it after the switch. An unknown kind leaves a null slot and does
            // not move the cursor.
            final int[] cursor = { pos };
            final GroupItem[] groups = this.groups;
            final int index = i;
            final int[] cursorRef = cursor;
            final byte[] data = bytes;
            final int groupKind = kind;
            GroupItem groupItem;
            switch (groupKind) {
                case 4: {
                    groupItem = new GroupItem(new ByteHeader(data, cursorRef));
                    break;
                }
                case 2: {
                    groupItem = new GroupItem(new OffsetHeader(data, cursorRef));
                    break;
                }
                case 0: {
                    groupItem = new GroupItem(new BytePair(data, cursorRef));
                    break;
                }
                case 1: {
                    groupItem = new GroupItem(new SizeHeader(data, cursorRef));
                    break;
                }
                case 3: {
                    groupItem = new GroupItem(new SpriteHeader(data, cursorRef));
                    break;
                }
                default: {
                    groupItem = null;
                    break;
                }
            }
            groups[index] = groupItem;
            pos = cursor[0];
        }
    }
    
    public final GroupItem[] getGroups() {
        return this.groups;
    }
}
