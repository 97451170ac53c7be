import javax.microedition.lcdui.Graphics;

/**
 * Declares the hooks a screen implements: state update, painting onto a Graphics, pointer press,
 * release and drag at x,y, and key press and release.
 */
public abstract class Screen2 {

	protected abstract void update();
	
	protected abstract void paint(Graphics g);
	
	protected abstract void pointerPressed(int x, int y);
	
	protected abstract void pointerReleased(int x, int y);
	
	protected abstract void pointerDragged(int x, int y);
	
	protected abstract void keyPressed(int key);
	
	protected abstract void keyReleased(int key);
}
