package unnamed;

import lib.core.app.task.Callback;

/**
 * Does its whole job in the constructor, calling the callback once with st.
 */
public final class Launcher {
    public Launcher(int st, Callback runner) {
        runner.call(st);
    }
}
