public final class Stopwatch
{
    private long startTime;

    // Start a timer
    public final void start()
    {
        startTime = System.currentTimeMillis();
    }

    // Get time elapsed since timer started
    public final int elapsedMillis()
    {
        return (int)(System.currentTimeMillis() - startTime);
    }

    // Sleep until n milliseconds have elapsed
    public final void sleepFor(long millis)
    {
        long ms;
        // When the time elapsed since start() already exceeds millis, there is no sleep at all;
        // the method only pads out to the target.
        if ((ms = millis - elapsedMillis()) > 0L)
        {
            try
            {
                Thread.sleep(ms);
            }
            catch (Exception x) {}
        }
    }
}
