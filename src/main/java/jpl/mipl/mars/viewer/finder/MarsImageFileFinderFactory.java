/*
 * Loads a file-finder registry and a finder-preset registry into static fields once, when the
 * class is initialized, then builds file finders from them. The interactive path shows a
 * type-selector dialog over a selection model seeded with an optional default root and type. When
 * the dialog ends with OK, it looks up the chosen type's info and instantiates it. Instantiation
 * is reflective: the info's class name is loaded and its public single-String constructor is
 * called with the root. Lookup and construction failures give null rather than an exception.
 */
package jpl.mipl.mars.viewer.finder;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistrySource;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistry;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistryBuilder;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistrySource;

public class MarsImageFileFinderFactory {
    /**
     * Compared against the dialog's status after it is shown; any other status, including
     * CANCEL_OPTION, makes create return null.
     */
    public static int OK_OPTION = 0x01;
    public static int CANCEL_OPTION = 0x02;

    private static FileFinderRegistry finderRegistry;
    private static FinderPresetRegistry presetRegistry;

    static {
        // Runs on first use of the class, so both registries are set before any create or
        // createInstance call reads them.
        loadFinderRegistry();
        loadPresetRegistry();
    }

    private MarsImageFileFinderFactory () {}

    private static void loadFinderRegistry () {
        FileFinderRegistrySource source = new FileFinderRegistrySource();
        InputStream                         is = source.getInputStream();
        FileFinderRegistryBuilder   builder = FileFinderRegistryBuilder.builder();
        // With no input stream the build step is skipped, and the registry is whatever the builder
        // returns without input.
        if (is != null) {
            builder.build(is);
        }
        finderRegistry = builder.getRegistry();
    }


    private static void loadPresetRegistry () {
        FinderPresetRegistrySource  source = new FinderPresetRegistrySource();
        InputStream                     is = source.getInputStream();
        FinderPresetRegistryBuilder builder = FinderPresetRegistryBuilder.builder();
        if (is != null) {
            builder.build(is);
        }
        presetRegistry = builder.getRegistry();
    }

    public static MarsImageFileFinder create () throws IOException {
        // Nulls mean no default root or type is preselected in the selection model.
        return create((String)null, (String)null);
    }

    public static MarsImageFileFinder create (String defRoot) throws IOException {
        return create(defRoot, (String)null);
    }


    public static MarsImageFileFinder create (String defRoot, String defType) throws IOException {
        // The selection model takes the type before the root, the reverse of this method's
        // parameter order.
        FileFinderSelectionModel          selModel = new FileFinderSelectionModel(finderRegistry, presetRegistry, defType, defRoot);
        FileFinderTypeSelectorDialog        dialog = new FileFinderTypeSelectorDialog(selModel);

        // center the dialog on the main application window, if one is registered
        Component                           relativeComp = null;
        // Any exception during the lookup, such as a ClassCastException when the property is not a
        // Component, falls back to null; setLocationRelativeTo(null) then centers the dialog on
        // the screen.
        try {
            PropertyManager                 model = ApplicationPropertyManager.get();
            if (model != null) {
                Component                   comp = (Component) model.getProperty("main_application_component");
                if (comp != null) {
                    relativeComp = comp;
                }
            }
        }
        catch (Exception ex) {
            relativeComp = null;
        }
        
        dialog.setLocationRelativeTo(relativeComp);
        dialog.pack();
        dialog.setVisible(true);

        int                                 status = dialog.getStatus();
        if (status == OK_OPTION) {
            MarsImageFileFinder             ff = null;
            String                          ffType = selModel.getType();
            String                          ffRoot = selModel.getRoot();
            FileFinderInfo                  ffInfo = finderRegistry.getFileFinderInfo(ffType);
            // Even after OK, an unregistered type or a missing root yields null.
            if ((ffInfo != null) && (ffRoot != null)) {
                ff = createInstance(ffInfo, ffRoot);
            }
            return ff;
        }
        return null;
    }


    /**
     * Returns null when info is null or carries no class name; otherwise the result of the
     * reflective construction.
     */
    public static MarsImageFileFinder createInstance (FileFinderInfo info, String root)  throws IOException {
        MarsImageFileFinder finder = null;
        if (info != null) {
            String classname = info.getFileFinderClass();
            if (classname != null) {
                finder = instantiateFileFinder(classname, root);
            }
        }
        return finder;
   }


    /**
     * Skips the dialog; an unknown type gives null info and thus a null finder.
     */
    public static MarsImageFileFinder createInstance (String type, String root)  throws IOException {
        FileFinderInfo                  ffInfo = finderRegistry.getFileFinderInfo(type);
        MarsImageFileFinder             ff = createInstance(ffInfo, root);
        return ff;
    }


    private static MarsImageFileFinder instantiateFileFinder (String classname, String root) {
        // An empty class name is treated the same as no class name.
        if ((classname == null) || (classname.equals(""))) {
            return null;
        }

        MarsImageFileFinder finder = null;

        try {
            Class clazz = Class.forName(classname);
            if (clazz != null) {
                Class[]          parameterTypes = {String.class};
                Object[]         actualArguments = {root};
                // Only a public constructor taking exactly one String is found; a
                // NoSuchMethodException is caught below and gives null.
                Constructor      constructor = clazz.getConstructor(parameterTypes);
                Object           returnObject = null;
                if (constructor != null) {
                    returnObject = constructor.newInstance(actualArguments);
                    // An object of a class that does not implement MarsImageFileFinder is dropped,
                    // leaving the result null.
                    if (returnObject instanceof MarsImageFileFinder) {
                        finder = (MarsImageFileFinder)returnObject;
                    }  
                }
            }
        }
        catch (Throwable t) {
            /* a FileFinderException thrown by the constructor arrives as the 'cause' */                        
            Throwable cause = t.getCause();
            // Constructor.newInstance wraps anything the constructor throws in an
            // InvocationTargetException, so the FileFinderException is found through getCause.
            if (cause instanceof FileFinderException) {		
                FileFinderException ffEx = (FileFinderException)cause;	
                System.err.println("Could not create file finder.  Error code: " + ffEx.getErrno());
                ffEx.printStackTrace();
            }
            else {	
                t.printStackTrace();
            }
            // Every caught failure, from class loading through construction, leaves the caller
            // with null.
            finder = null;
        }

        return finder;
    }
}
