package unnamed;

/**
 * Does its whole job in the constructor, calling the reader once with st.
 */
public final class Launcher {
    public Launcher(int st, ChunkReader reader) {
        reader.readBytes(st);
    }
}
