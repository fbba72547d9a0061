package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.scene.Node;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemErrorHandler;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.AppThenDefaultAssetManagerRef;

/**
 * Render system controlling mesh (and other related scene data) loading. Contains
 * an instance of the JME application and any related information to control and use it.
 */
public class JmeRenderSystem implements RenderSystem {
    
    JPanel _panel;
    MivSimpleApplication _jmeApplication;
    AssetManagerRef _assManRef;
	JmeSceneLoader _sceneLoader;
	JmeRenderSystemScene _sceneInterface;
    boolean _isEnabled;
    boolean _clearCacheOnReset ;
    
    protected List<RenderSystemErrorHandler> _errorHandlers ;
    protected ApplicationErrorHandler appErrHandler ;

	public JmeRenderSystem(MivSimpleApplication jmeApplication){
        this._jmeApplication = jmeApplication;
        init();
	}
	
	protected void init(){
        this._jmeApplication.setRenderSystem(this);
        _errorHandlers = new Vector<RenderSystemErrorHandler>();
        appErrHandler = new ApplicationErrorHandler();

        this._assManRef = new AppThenDefaultAssetManagerRef(this._jmeApplication);
        _sceneLoader = new JmeSceneLoader(this._assManRef);

		Node rootNode = null;
		{
			rootNode = this._jmeApplication.getRootNode();
		}

        this._jmeApplication.addErrorHandler(this.appErrHandler);
		_sceneInterface = new JmeRenderSystemScene(rootNode, this._jmeApplication);
        _clearCacheOnReset =true;
        
        initUI();
	}

	public AssetManager getAssetManager(){
        return this._assManRef.get();
    }
	
	protected void initUI(){
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

        // inject the JME UI into the panel, on the EDT
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                Component comp = _jmeApplication.getViewComponent();
                if (comp != null)
                    panel.add(comp, BorderLayout.CENTER);
            }
        });

		_panel = panel;
        
        this._isEnabled = true;
	}

	
	public MivSimpleApplication getApplication(){
        return this._jmeApplication;
    }

	public JPanel getPanel(){
		return _panel;
	}

    public void setViewPanelParent(JPanel parent){
        Container oldParent = this._panel.getParent();
        if (oldParent !=null) {
            oldParent.remove(this._panel);
        }

        if (parent !=null){
            parent.removeAll();
            parent.setLayout(new BorderLayout());
            parent.add(this._panel, BorderLayout.CENTER);
        }
    }

	@Override
	public void initialize() {
    }

    public void run(){

        this._jmeApplication.startCanvas();

        // need these lines, or use the FlyCam from the SimpleApplication to change the view
        this._jmeApplication.enqueue(new Callable<Void>(){
            @Override
            public Void call() {
                if (_jmeApplication instanceof SimpleApplication){
                    SimpleApplication simpleApp = (SimpleApplication)_jmeApplication;
                    simpleApp.getFlyByCamera().setDragToRotate(true);
                }
                return null;
            }
        });
    }
	
	@Override
	public void setFileFinder(MarsImageFileFinder finder){
		// not used here; each MeshReference has enough info for loading
		// but may want to pass to the JME UI for use
	}
	
	@Override
	public void setSessionId(String sessionId){
		// not used here; each MeshReference has enough info for loading
		// but may want to pass to the JME UI for use
	}

	@Override
	public SceneLoader getSceneLoader(){
		return _sceneLoader;
	}

	@Override
	public RenderSystemScene getScene() {
		return _sceneInterface;
	}
	
	@Override
	public boolean isEnabled(){
		// off once the JME application has failed (e.g. no OpenGL context could be made)
		return _isEnabled && !_jmeApplication.didErrorOccur();
	}

	public void reset(){
		_sceneInterface.reset();
        if (_clearCacheOnReset) {
            _jmeApplication.clearCache();
        }
	}

    public void eventOccurred(RenderSystemEvent event){
        if (event==null) return;
        int eventId = event.getEventType();
        if (eventId == RenderSystemEvent.EVENT_MESH_DONE){
            _jmeApplication.eventOccurred(event);
        }
    }

    public void addErrorHandler(RenderSystemErrorHandler errHandler){
        synchronized(this._errorHandlers) {
            if (!this._errorHandlers.contains(errHandler)) {
                this._errorHandlers.add(errHandler);
            }
        }
    }

	public void removeErrorHandler(RenderSystemErrorHandler errHandler){
        synchronized(this._errorHandlers) {
            if (this._errorHandlers.contains(errHandler)) {
                this._errorHandlers.remove(errHandler);
            }
        }
	}

    protected void fireErrorEvent(String errMsg, Throwable t){
        synchronized(this._errorHandlers) {
            Iterator<RenderSystemErrorHandler> it = this._errorHandlers.iterator();
            while (it.hasNext()) {
                it.next().handleError(errMsg, t);
            }
        }
    }

    @Override
    public void saveScreenshot(File filelocation, Object observer) {

    }

    /**
     * Forwards errors reported by the JME application to this render system's error handlers
     */
    class ApplicationErrorHandler implements RenderSystemErrorHandler {
        @Override
        public void handleError(String errMesg, Throwable t){
            fireErrorEvent(errMesg, t);
        }
    }

}
