package net.valmebex.widget;

/**
 * Bottom bar callback.
 */
public interface BottomBarCallback
{
    /**
     * Gets the layout resource id.
     *
     * @return The layout resource id.
     */
    public int getLayoutId();


    /**
     * Gets all button ids of the bottom bar.
     *
     * @return The button id list.
     */
    public int[] getButtonIds();


    /**
     * Called when any button is released.
     *
     * @param button The button pressed.
     */
    public void onButtonReleased(Button button);


    /**
     * Called when bottom bar refreshes all buttons.
     *
     * @param bottomBar The bottom bar.
     */
    public void onBarReady(BottomBar bottomBar);
}
