package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void bootsToTheSoundQuestion()
    {
        start();
        waitForMenu(0);
    }
}
