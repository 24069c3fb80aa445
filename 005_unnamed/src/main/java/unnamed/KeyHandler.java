/*
 * Dispatches action codes in keyPressed to game, state-manager, event-queue and feedback calls,
 * and hands out by index the three button images loaded in the constructor. Codes without a case
 * are ignored. Several codes share one outcome, such as passing event 16 to the current state or
 * changing to state 10.
 */
package unnamed;

public final class KeyHandler extends ActionHandler {

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case 8:
                Game.instance.newGame();
                break;

            case 9:
                Game.instance.continueGame();
                break;

            case 13:
                Game.instance.confirm();
                break;

            case 14:
                Game.instance.cancel();
                break;

            case 15:
                StateManager.changeState(96);
                break;

            case 16:
                StateManager.changeState(88);
                break;

            case 17:
                StateManager.changeState(StateManager.CREDITS);
                break;

            case 19:
                Game.instance.showMessage(500, 501);
                break;

            // Codes 23, 36, 75, 84, 102 and 129 all pass event 16 to whichever state is current,
            // while 47 posts the same number to EventQueue instead of calling the state.
            case 23:
                StateManager.current.handleEvent(16);
                break;

            // 24 and 25 both lead to state 37, as 37 and 38 do for state 39; the first code of
            // each pair uses pushState, the second changeState.
            case 24:
                StateManager.pushState(37);
                break;

            case 25:
                StateManager.changeState(37);
                break;

            case 27:
                Feedback.trigger(3);
                break;

            case 28:
                Feedback.trigger(3);
                break;

            case 35:
                StateManager.changeState(10);
                break;

            case 36:
                StateManager.current.handleEvent(16);
                break;

            case 37:
                StateManager.pushState(39);
                break;

            case 38:
                StateManager.changeState(39);
                break;

            case 40:
                StateManager.changeState(70);
                break;

            case 47:
                EventQueue.post(16);
                break;

            case 63:
                StateManager.changeState(79);
                break;

            case 75:
                StateManager.current.handleEvent(16);
                break;

            case 77:
                Game.instance.soundOn();
                StateManager.changeState(10);
                break;

            case 78:
                Game.instance.soundOff();
                StateManager.changeState(10);
                break;

            case 84:
                StateManager.current.handleEvent(16);
                break;

            case 86:
                StateManager.changeState(49);
                break;

            case 87:
                Game.instance.showMessage(559, 560);
                break;

            case 92:
                StateManager.changeState(10);
                break;

            case 101:
                StateManager.changeState(10);
                break;

            case 102:
                StateManager.current.handleEvent(16);
                break;

            case 105:
                Game.instance.quit();
                break;

            // Besides resetting progress, this sets the static RecordStoreWriter.pendingDelete, so
            // the next deleteStore call deletes the store by name even when none is open; case 111
            // resets progress without setting that flag.
            case 106:
                System.out.println("ccccccccccccc");
                Game.instance.resetProgress();
                RecordStoreWriter.pendingDelete = true;
                Game.instance.showMessage(505, 506);
                break;

            case 111:
                Game.instance.resetProgress();
                StateManager.changeState(10);
                break;

            case 119:
                StateManager.changeState(10);
                break;

            case 128:
                StateManager.changeState(10);
                break;

            case 129:
                StateManager.current.handleEvent(16);
                break;

            case 9999:
                StateManager.changeState(24);
                break;
        }
    }

    /**
     * No range check: the constructor fills indexes 0 to 2, so any other id throws
     * ArrayIndexOutOfBoundsException unless buttons has been replaced.
     */
    public final ImageAsset getButton(int id)
    {
        return buttons[id];
    }

    public KeyHandler()
    {
        super();
        // Loads the images from the classpath root, with index 0 taken from /0.png, and so on.
        buttons = new ImageAsset[]{new ImageAsset("/0.png"), new ImageAsset("/1.png"), new ImageAsset("/2.png")};
    }
}
