/**
 * A widget that forms chains of overlay nodes linked through next and tears them down by message.
 * -113 detaches the target from its parent. -111 walks from the target to this node, unlinking
 * each link and asking the next node to detach it with -113. -110 is passed along next, each node
 * leaving its parent, until the last node detaches the app's current overlay chain and becomes the
 * overlay itself. -112 runs unlink(), which replaces the head chosen by the app's overlay mode and
 * repaints.
 */
public final class Sentinel extends Widget
{
    public Sentinel next;

    @Override
    public final boolean handleMessage(ViewLayout target, int event, int data)
    {
        switch (event)
        {
            case -113:
            {
                target.setParent(null);
                return true;
            }
            case -112:
            {
                unlink();
                return true;
            }
            case -111:
            {
                // walk the chain from target up to this node, detaching each one
                Sentinel following;
                // Assumes this node is reachable from target through next; each link is read
                // before it is cleared.
                for (Sentinel cur = (Sentinel) target; cur != this; cur = following)
                {
                    following = cur.next;
                    cur.next = null;
                    following.postMessage(cur, -113, -1);
                }
                return true;
            }
            case -110:
            {
                if(this.next != null)
                {
                    detachInternal(target, event, data);
                } else
                {
                    AppBase mgr = GameEngine.app();
                    // The previous overlay's chain, up to this node, is detached before this
                    // becomes the overlay.
                    postMessage(mgr.overlay, -111, -1);
                    mgr.overlay = this;
                    mgr.overlayMode = 0;
                    mgr.hidePopup();
                }
                return true;
            }
            default:
                return false;
        }
    }

    private void unlink()
    {
        AppBase sys = GameEngine.app();
        byte mode = sys.overlayMode;
        ViewLayout head;
        // Mode 1 takes the app's overlay as the head; other modes take next.
        if (mode == 1)
            head = sys.overlay;
        else
            head = next;

        if (head != null)
        {
            Widget headParent;
            // The head's parent is taken only when this has none, so this node takes the head's
            // place.
            if (parent == null)
                headParent = head.parent;
            else
                headParent = null;

            if (mode == 1)
            {
                postMessage(head, -111, -1);
                sys.overlay = this;
            } else if (mode == 2)
            {
                head.setParent(null);
            }
            if (headParent != null) setParent(headParent);
        }
        sys.updateLayout();
        invalidate();
        Globals.getDisplay().repaint();
        // The mode returns to 0 whether or not a head was found.
        sys.overlayMode = 0;
    }

    private void detachInternal(ViewLayout target, int event, int data)
    {
        // This node leaves its parent before the same message is passed to next.
        setParent(null);
        next.postMessage(target, event, data);
    }
}
