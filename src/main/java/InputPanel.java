/**
 * A single shared text-entry panel that shows a TextInputField with send and cancel menu items and
 * reports entered text to an ActionListener owner. start feeds a key into the field and, once the
 * field holds text and no overlay is open, records the listener and sets active; updateText sets
 * active without needing a key. forwardInput paints the field only while active. onEvent handles
 * 8000 by handing the field text and currentText to owner.onResult and clearing the field, and
 * 8001 by deleting a character and, when the field empties, deactivating and calling
 * owner.onClose.
 */
public final class InputPanel implements EventListener {
    private static int opaqueFlag; ActionListener owner; private static InputPanel instance; public String currentText;
    /**
     * active is read from numberTable at construction, which works because the static block fills
     * the table before any instance exists; lastSendTime backs the one-second send throttle.
     */
    private long lastSendTime; public boolean active=InputPanel.numberTable[0]!=0; private static int[] numberTable;
    public MenuItem sideButton; private static String initialText; public TextInputField inputField; public MenuItem sendButton; private static String numberTableSource;
    public MenuItem cancelButton;

    static { initStrings(); initNumberTable(); }

    protected InputPanel() {
        lastSendTime=0L;
        // Both buttons share a y position measured up from screenHeight by ActionBar.layoutY;
        // cancel's x is measured in from screenWidth.
        sendButton=new MenuItem(StringConstants.sendLabel, this, numberTable[1], null, numberTable[2], GameState2.screenHeight-ActionBar.layoutY+numberTable[2]);
        cancelButton=new MenuItem(StringConstants.cancelLabel, this, numberTable[3], null, GameState2.screenWidth-numberTable[4], GameState2.screenHeight-ActionBar.layoutY+numberTable[2]);
        sideButton=null; inputField=new TextInputField(); inputField.title=initialText; inputField.left=numberTable[5];
        // The field width follows the canvas view width, so it is fixed at construction.
        inputField.width= GameCanvas.instance.getViewWidth()-numberTable[6]; inputField.height= ActionBar.baseX+numberTable[7];
        inputField.focused=numberTable[2]!=0; inputField.setMaxLength(numberTable[8]);
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        int length = data.length-2; byte[] decoded=new byte[length]; byte[] key=new byte[]{};
        for(int i=0; i < length; i++) decoded[i]=(byte)(((data[i]&255)^(i*13&255)^key[(i*7+3)&15]&255)-(key[i&15]&255)&255);
        int checksum=0; for(int i=0; i < length; i++) checksum=(checksum*31+(decoded[i]&255))&65535;
        if(checksum!=((data[length]&255)<<8|data[length+1]&255)) return"";
        try { return new String(decoded,0, length, "UTF-8"); }
        catch(Exception e) { return""; }
    }

    /**
     * Builds the panel on the first call and returns that same object afterwards.
     */
    public static InputPanel getInstance() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        if(instance==null) return instance=new InputPanel(); else return instance;
    }

    @Override
    public final void onEvent(int eventId, Object data) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        switch(eventId) {
        // Without an owner the send is skipped; after a send the field is cleared and the cancel
        // label reset to the idle label.
        case 8000:
            // Ignores sends less than a second apart.
            if(owner!=null) { long now; if((now=System.currentTimeMillis())-lastSendTime<1000L) return; lastSendTime=now; owner.onResult(inputField.getText(), currentText); inputField.setText(""); cancelButton.label= StringConstants.idleLabel; }
            break;
        case 8001:
            // Cancel acts as a backspace; only when that leaves the field empty does the panel
            // deactivate and notify the owner.
            inputField.backspace();
            if(inputField.getText().equals("")) { active=numberTable[0]!=0; owner.onClose(); }
        }
    }

    public final void forwardInput(ScaledGraphics graphics) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        if(active) inputField.paint(graphics);
    }

    private static void initStrings() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // initialText becomes the field title; numberTableSource must be decoded here before
        // initNumberTable packs it.
        initialText=decodeBytes(new byte[]{});
        numberTableSource=decodeBytes(new byte[]{});
    }

    public final void start(int keyCode, ActionListener listener, String text) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // The key goes into the field before the check, so the panel takes the listener and
        // activates only if the field now holds text and no overlay is open; otherwise owner and
        // active keep their old values.
        cancelButton.label= StringConstants.idleLabel; currentText=text; inputField.handleKey(keyCode);
        if(!inputField.getText().equals("")&& GameState2.activeOverlay==null) { owner=listener; active=numberTable[2]!=0; }
        // The placeholder is set whether or not the panel activated.
        inputField.placeholder=text;
    }

    // Packs every four chars of the source string into one int.
    private static void initNumberTable() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        String source=numberTableSource; int count=source.length()/4; numberTable=new int[count];
        for(int i=0; i < count; i++) numberTable[i]=source.charAt(i*4)<<24|source.charAt(i*4+1)<<16|source.charAt(i*4+2)<<8|source.charAt(i*4+3);
    }

    public final void updateText(String text) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        cancelButton.label= StringConstants.idleLabel; currentText=text;
        // Unlike start, this activates without needing text, and in text mode also opens the
        // field's text box.
        if(GameState2.activeOverlay==null) { active=numberTable[2]!=0; if(GameState2.textMode) inputField.showTextBox(); }
        inputField.placeholder=text;
    }
}
