/**
 * Runs a scene built around a SlotMenu. onEnter registers this controller with Director, creates
 * the menu and a SlotPair from GameController's primary and secondary, restores the menu and
 * enters the bound view. Keys, pointer codes and actions go to the active menu first and fall back
 * to BaseScene. onPostUpdate loads settings and applies a sound position from session events,
 * which isReadyToStart then waits on. cleanupAll tears everything down and clears the Director
 * scene last.
 */
public final class SceneController extends BaseScene {
    public final void onPhaseChanged(int oldPhase, int phase) {
        super.onPhaseChanged(oldPhase, phase);
        // activeScene is not null-checked, so phase 6 must only be reached after onEnter has
        // created it.
        if (this.phase == 6) {
            this.activeScene.pump();
        }
    }

    public SceneController(int id, int resId) {
        super(id, resId);
        this.state = 4;
    }

    public final MainScene getActiveView() {
        // Casts the stored view, so any view of another type throws ClassCastException.
        return (MainScene) this.view;
    }

    public final boolean isInputActive(int action) {
        SlotMenu scene = this.activeScene;
        if (scene != null) {
            return scene.handleKeyPress(GameEngine.toKeyCode(action));
        }
        return false;
    }

    public final boolean isInputTriggered(int action) {
        SlotMenu scene = this.activeScene;
        if (scene != null) {
            return scene.handleKey(GameEngine.toKeyCode(action));
        }
        return false;
    }

    public final boolean canSkipFrame() {
        return false;
    }

    public final void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // Like the phase hook, this uses activeScene unchecked and so needs onEnter to have run.
        this.activeScene.playCode(w, h);
    }

    public final void onIdle(int idleTime) {
    }

    public final boolean onKeyEvent(int code) {
        return super.onKeyEvent(code);
    }

    /**
     * Does nothing when there is no scene, so a second call is a no-op. Otherwise flag 1 is
     * released and the scene updated before both references are dropped.
     */
    private void releaseScene() {
        SlotMenu scene = this.activeScene;
        if (scene != null) {
            GameEngine.releaseFlag(1);
            scene.update();
            this.activeScene = null;
            this.trailBuffer = null;
        }
    }

    public final void cleanupAll() {
        // The scene goes first, then the event queue, the view's layers, audio and settings, then
        // the base cleanup. Director's scene is cleared only at the very end.
        this.releaseScene();
        EventQueue eventQueue = GameEngine.getEventQueue();
        EventQueue.setEntity(null);
        eventQueue.flush();
        if (this.view != null) {
            MainScene scene = this.getActiveView();
            scene.clearLayers();
            scene.release();
            scene.setRoot(null);
        }
        GameController controller = Director.getController();
        controller.refreshAudioSettings();
        controller.resetCurrentSound();
        controller.stopCurrentSound();
        Settings settings = this.settings;
        if (settings != null) {
            GameController.releaseSettings(settings);
            this.settings = null;
        }

        super.cleanupAll();
        Director.setScene(null);
    }

    public final boolean dispatchInput(ViewLayout layout, int code, int keyData) {
        boolean inputHandled = false;
        GameEngine.touch();
        // Applies only when the input flag of keyData is 0. Code -118 goes to handleRelease and
        // -117 to handlePointer, each with the key buffer packed from shorts. Any other code falls
        // through to the base.
        if (GameEngine.getInputFlag(keyData) == 0) {
            if (code == -118) {
                short[] inputArray = GameController.asShorts(GameEngine.getKeyBuffer(keyData));
                inputHandled = this.activeScene.handleRelease(GameController.packShorts(inputArray));
            } else if (code == -117) {
                short[] inputArray = GameController.asShorts(GameEngine.getKeyBuffer(keyData));
                inputHandled = this.activeScene.handlePointer(GameController.packShorts(inputArray));
            }
        }
        if (!inputHandled) {
            inputHandled = super.dispatchInput(layout, code, keyData);
            if (!inputHandled) {
                return false;
            }
        }
        return true;
    }

    public final boolean isReadyToStart() {
        // Both checks start true, so a session that is not ready, or lacks either flag, leaves the
        // result to super.isReadyToStart.
        boolean settingsReady = true;
        Session session = GameEngine.currentState();
        if (session.isReady()) {
            settingsReady = GameEngine.checkSettings(this.settings);
        }
        boolean soundReady = true;
        SessionEvents events = session.getEvents();
        if (events.flagC && events.flagB) {
            soundReady = GameEngine.getSoundBank().isPlaying(events.track);
        }
        return super.isReadyToStart() && soundReady && settingsReady;
    }

    public final boolean handleAction(int action) {
        SlotMenu scene = this.activeScene;
        // -19 is always consumed: the scene, if any, gets key 4, then the menu is shown, and the
        // base never sees the action.
        if (action == -19) {
            if (scene != null) {
                scene.handleKeyPress(4);
            }
            this.getActiveView().showMenu();
            return true;
        }
        // Other actions reach the base only if there is no scene or the scene rejects the
        // converted code.
        if (scene != null && scene.handleKeyPress(GameEngine.toActionCode(action))) {
            return true;
        }
        return super.handleAction(action);
    }

    public final void onPostUpdate() {
        Session session = GameEngine.currentState();
        if (session.isReady()) {
            // Settings are loaded here while the session reports ready, and isReadyToStart checks
            // this same field.
            this.settings = GameController.loadSettings(GameEngine.getSettingsId());
        }
        SessionEvents events = session.getEvents();
        if (events.flagC && events.flagB) {
            GameEngine.getSoundBank().applyValue(events.track, events.position);
        }
        super.onPostUpdate();
    }

    public final void bindView() {
        this.view = GameEngine.getView();
    }

    public final void unbindView() {
        this.view = null;
    }

    private SlotMenu createScene() {
        // Side effect: allocates trailBuffer over the two soft-key label owners.
        this.trailBuffer = new SlotPair(GameController.getPrimary(), GameController.getSecondary());
        return GameController.createSlotMenu();
    }

    public final void onEnter() {
        // Registered before super.onEnter, mirroring cleanupAll, which clears the registration
        // after super.cleanupAll.
        Director.setScene(this);
        super.onEnter();
        SlotMenu scene = this.createScene();
        this.activeScene = scene;
        scene.restore();
        this.view.onEnter();
    }

    public Settings settings;
    public SlotMenu activeScene;
    public SlotPair trailBuffer;
}
