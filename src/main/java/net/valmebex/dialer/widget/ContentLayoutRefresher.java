/*
 * Re-runs onLayout on a VideoContent with its current bounds and changed set to false, whenever
 * refresh is called.
 */
package net.valmebex.dialer.widget;

final class ContentLayoutRefresher implements LayoutRefresher {
    final VideoContent content;

    ContentLayoutRefresher(VideoContent content) {
        this.content = content;
    }

    public final void refresh() {
        content.onLayout(false, content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
    }
}
