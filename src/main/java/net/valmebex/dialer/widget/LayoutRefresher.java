/*
 * One-method callback that asks its implementer to refresh its layout.
 */
package net.valmebex.dialer.widget;

interface LayoutRefresher {
    void refresh();
}
