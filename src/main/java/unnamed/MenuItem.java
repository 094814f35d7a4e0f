package unnamed;

public final class MenuItem {

    public int id = -1;
	public String text = null;

    public MenuItem(ListMenu owner, String text, int id) {
        this.id = id;
        setText(text);
    }
 
    public final void setText(String text) {
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }
    }
}
