/*
 * Holds a menu entry's action id and its label. A null label is stored as an empty string, and the
 * owner is not kept.
 */
package unnamed;

public final class MenuItem {

    public int action = -1;
	public String label = null;

    public MenuItem(ListMenu owner, String text, int id) {
        this.action = id;
        setLabel(text);
    }
 
    public final void setLabel(String text) {
        if (text == null) {
            this.label = "";
        } else {
            this.label = text;
        }
    }
}
