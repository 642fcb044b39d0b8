package unnamed;

/**
 * Does its whole job in the constructor, calling the callback once with st.
 */
public final class Launcher {
    public Launcher(int st, Callback runner) {
        runner.readBytes(st);
    }
}
