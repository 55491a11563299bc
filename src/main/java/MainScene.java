/**
 * Builds a screen in one of two setups chosen by the session's extended flag: the basic one
 * creates a standard model, input, view and hidden side panel and loads graphics into the cache,
 * while the extended one creates the extended model, input, view, side panel and a registered
 * scroll bar, and binds asset controls to them. Both then bind shared controls to the model and
 * input listener, add a hidden header and tooltip and a footer, and register with the event queue.
 * release unloads the cached graphics and detaches and disposes every part, clearing the fields.
 */
public final class MainScene extends Screen
{

	public MainScene()
	{
		autoHide = false;
		if(Helpers.getSession().isExtended())
			initExtended();
		else
			initBasic();
		// Must follow the setup branch, since it binds controls to the model and listener that the
		// controller creators assign.
		bindViews();
		header = createHeader();
		tooltip = createTooltip();
		footer = createFooter();
		EventQueue.register(this);
	}

	private void initBasic()
	{
		controller = createDefaultController();
		view = createView();
		sidebar = createSidebar();
		initGraphics();
	}

	private void initExtended()
	{
		controller = createAltController();
		view = createAltView();
		AssetReader reader = GameCore.loadAsset(172053);
		sidebar = createAltSidebar();
		scrollbar = createScrollbar();
		Helpers.registerScrollBar(scrollbar);
		// The cast holds because createAltController has just stored an ExtendedModel in model.
		registerPanel((ExtendedModel)model, reader);
		Dispatcher.getQueue().bind(reader, Helpers.command(16), 107, 2);
	}

	private static void registerPanel(ExtendedModel panelModel, AssetReader reader)
	{
		GameCore.findControl(reader, 73).bind(panelModel);
	}

	private void initGraphics()
	{
		AssetReader reader = GameCore.loadAsset(188439);
		Helpers.getCache().load(reader, 19, 84, 6);
	}

	private void bindViews()
	{
		AssetReader reader = GameCore.loadAsset(147474);
		EventQueue eventQueue = Dispatcher.getQueue();
		DataModel source = model;
		GameCore.findControl(reader, 29).bind(source);
		GameCore.findControl(reader, 30).bind(source);
		GameCore.findControl(reader, 31).bind(source);
		GameCore.findControl(reader, 32).bind(listener);
		eventQueue.bind(reader, Helpers.command(8), 17, 6);
	}

	private HeaderBar createHeader()
	{
		HeaderBar headerBar = new HeaderBar();
		headerBar.setShown(false);
		headerBar.attachTo(this);
		return headerBar;
	}

	private HudScreen createTooltip()
	{
		HudScreen tip = new HudScreen();
		tip.setShown(false);
		tip.attachTo(this);
		return tip;
	}

	private Controller createDefaultController()
	{
		GameSettings settings = Helpers.getSession().settings;
		// The settings' data is replaced from decoded entry 0 of the current pack before the model
		// is built from those settings.
		settings.data = GameCore.wrap(Helpers.decode(GameCore.loadAsset(Helpers.currentPackId()).getEntry(0)));
		model = new StandardModel(settings);
		StandardInput input = new StandardInput(settings);
		// The input is started before the controller is built around it and stored as the
		// listener.
		input.start();
		listener = input;
		Controller controller = new Controller(model, listener);
		controller.attachTo(this);
		return controller;
	}

	private ContentView createView()
	{
		StandardView view = new StandardView();
		view.attachTo(this);
		return view;
	}

	private SidePanel createSidebar()
	{
		StandardSidePanel panel = new StandardSidePanel();
		panel.setShown(false);
		panel.attachTo(this);
		return panel;
	}

	private Footer createFooter()
	{
		AssetReader reader = GameCore.loadAsset(147474);
		Footer footerBar = new Footer();
		footerBar.attachTo(this);
		Helpers.findContainer(reader, 15).add(footerBar);
		return footerBar;
	}

	private Controller createAltController()
	{
		GameSettings settings = Helpers.getSession().settings;
		model = new ExtendedModel();
		ExtendedInput input = new ExtendedInput(settings);
		input.start();
		listener = input;
		Controller controller = new Controller(model, listener);
		controller.attachTo(this);
		return controller;
	}

	private ContentView createAltView()
	{
		ExtendedView view = new ExtendedView();
		view.attachTo(this);
		return view;
	}

	private SidePanel createAltSidebar()
	{
		SidePanel panel = new SidePanel();
		panel.setShown(false);
		panel.attachTo(this);
		return panel;
	}

	private ScrollBar createScrollbar()
	{
		ScrollBar scrollbar = new ScrollBar();
		scrollbar.attachTo(this);
		return scrollbar;
	}

	public final void handlePointer(int type, boolean pressed, PointerEvent event)
	{
		super.handlePointer(type, pressed, event);
	}

	public final boolean handleEvent(ViewLayout node, int x, int y)
	{
		// Header, then tooltip, then the base screen are offered the event, and the first that
		// handles it ends the chain.
		boolean handled = header.handleEvent(node, x, y);
		if(!handled)
			handled = tooltip.handleEvent(node, x, y);
		if(handled || super.handleEvent(node, x, y))
			return true;
		return false;
	}

	public final StandardSidePanel getSidePanel()
	{
		// The cast is valid only in the basic setup; getExtendedView needs the extended setup and
		// getStandardView the basic one.
		return (StandardSidePanel)sidebar;
	}

	public final ExtendedView getExtendedView()
	{
		return (ExtendedView)view;
	}

	public final StandardView getStandardView()
	{
		return (StandardView)view;
	}

	private void disposeParts()
	{
		// The count is read once and index 0 is detached on each pass, so every child removed
		// shifts the next one to the front.
		for(int i = getChildCount(); i > 0; i--)
		{
			getChild(0).attachTo(null);
		}

		controller.shutdown();
		controller = null;
		model = null;
		listener = null;
		tooltip.dispose();
		tooltip = null;
		sidebar.close();
		sidebar = null;
		header.release();
		header = null;
		footer.dispose();
		footer = null;
		// Both helpers check for null, since the basic setup never creates a scroll bar.
		releaseScrollbar();
		releaseView();
	}

	private void releaseScrollbar()
	{
		ScrollBar current = scrollbar;
		if(current == null)
			return;
		current.attachTo(null);
		current.destroy();
		scrollbar = null;
	}

	private void releaseView()
	{
		ContentView current = view;
		if(current == null)
		{
			return;
		} else
		{
			current.attachTo(null);
			current.teardown();
			view = null;
			return;
		}
	}

	public final void release()
	{
		// Releases cache entries using the same 19 and 6 arguments that initGraphics passes to
		// load, before the parts are torn down.
		Helpers.getCache().unload(19, 6);
		disposeParts();
	}

	public ContentView view;

	public ScrollBar scrollbar;

	public Controller controller;

	public DataModel model;

	public InputListener listener;

	public SidePanel sidebar;

	public HudScreen tooltip;

	public HeaderBar header;

	public Footer footer;
}
