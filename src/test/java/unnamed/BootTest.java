package unnamed;

import org.junit.Test;

/** The start job: DCWall2 loads in six steps, shows the splash screens and the logo, then asks. */
public class BootTest {
    @Test
    public void bootsThroughLoadingAndLogoToTheSoundPrompt() {
        Emulator.boot();
        // loaded goes true for the logo and false when it ends; waiting for both puts the prompt
        // check after the logo.
        Emulator.waitFor("the logo", () -> GameScreen3.loaded, 20000);
        Emulator.waitFor("the logo to end", () -> !GameScreen3.loaded, 20000);
        Emulator.waitScreen(17);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitScreen(0);
    }
}
