/*
 * Background thread that, every 200 ms while the list's scrolling flag stays true, repaints only
 * the list's highlighted row, so each paint advances that item's horizontal scroll.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

final class ScrollThread extends Thread {

    private ListScreen list;

    public ScrollThread(ListScreen list) {
        this.list = list;
    }

    public final void run() {


        while (ListScreen.isScrolling(this.list)) {
            try {
                // The repaint rectangle starts below the title bar at cursorRow times the row
                // height, matching the row layout in paint.
                Thread.sleep(200);

                ((Canvas) this.list).repaint(0, ListScreen.getFont().getHeight() + ListScreen.getCursorRow(this.list) * (ListScreen.getFont().getHeight() + 2), ((Displayable) this.list).getWidth(), ListScreen.getFont().getHeight() + 2);
            } catch (Exception e) {
            }

        }



    }
}
