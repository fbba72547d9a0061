/*
 * Keeps an image configuration that links mission namespaces to product contexts and turns a
 * product type into an image type id through them. A namespace maps to a context id, a context id
 * maps to a ProductContext, and each context maps product types to image ids. A separate
 * ImageTypeLookup holds the image type entries and their descriptions. A context must be added
 * before a namespace is linked to its id, because linking to an unknown id throws. Comma-separated
 * namespace strings are tried in order.
 */
package jpl.mipl.mars.viewer.image.config;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageConfiguration {
	public static final String SEPARATOR = ":";
	protected String title;
	protected String version;
	/**
	 * When true, getProductContext merges a comma-separated namespace list into one cached wrapper
	 * context; when false it returns null for such lists.
	 */
	boolean wrapMultipleContextsAsOne = true;
	/**
	 * Both maps are Hashtables, which reject null keys and values, so callers check for null
	 * before put.
	 */
	protected Map<String, String> _missionIdToContextIdMap;
	protected Map<String, ProductContext> _contextIdToProductsMap;
	protected ImageTypeLookup _imageLookup;
	
	public ImageConfiguration(){
		this.init();
	}
	
	protected void init(){
		_missionIdToContextIdMap = new Hashtable<String, String>();
		_contextIdToProductsMap = new Hashtable<String, ProductContext>();
		_imageLookup = new ImageTypeLookup(); 
	}
	
	public void addProductContext(ProductContext mpCon){
		// A context with the same id replaces the earlier one.
		String mpConId = mpCon.getId();
		_contextIdToProductsMap.put(mpConId, mpCon);
	}
	
	public void setMissionNamespace(String missionNamespace, ProductContext mpCon) throws ImageTypeLookupException{
		if(missionNamespace == null || mpCon == null)
			return;
		this.addProductContext(mpCon);
		setMissionNamespace(missionNamespace, mpCon.getId());
	}
	
	public void setMissionNamespace(String missionNamespace, String productsContextId) throws ImageTypeLookupException{
		if(missionNamespace == null)
			return;
		// A null context id unlinks the namespace instead of failing.
		if(productsContextId != null && !_contextIdToProductsMap.containsKey(productsContextId))
			throw new ImageTypeLookupException("Product context '"+productsContextId+"' not found", 1);
		if(productsContextId != null)
			_missionIdToContextIdMap.put(missionNamespace, productsContextId);
		else
			_missionIdToContextIdMap.remove(missionNamespace);
	}
	
	public void setImageLookup(ImageTypeLookup imageTypesInfo){
		this._imageLookup = imageTypesInfo;
	}

	public ImageTypeLookup getImageLookup(){
		return _imageLookup;
	}

	

	public void addImageTypeEntry(ImageTypeEntry entry){
		if(_imageLookup != null)
			_imageLookup.addImage(entry);
	}
	
	/**
	 * Lookup the image type for {@code missionNamespace} and {@code productType}.
	 * When {@code missionNamespace} is null, {@code productType} is resolved on its own,
	 * optionally qualified as "namespace:productType".
	 */
	public String  getImageTypeId(String missionNamespace, String productType) throws ImageTypeLookupException{
		String imageId = null;
		if(missionNamespace != null){
			String[] namespaces = ImageConfiguration.split(missionNamespace);
			// The loop stops at the first namespace whose context gives a non-null id. For
			// example, with "a,b", b is tried only if a's context lacks the type. A namespace with
			// no link yields a null context id, which makes getImageIdForContext throw rather than
			// skip it.
			for(int i=0; i<namespaces.length && imageId == null; i++){
				String curNamespace = namespaces[i];
				String contextId = _missionIdToContextIdMap.get(curNamespace);
				String curImgId = getImageIdForContext(contextId, productType);
				if (curImgId != null)
					imageId = curImgId;
			}
		
		}
		else{
			/* Permits resolving string for product type without having to qualify with namespace 
			 * In case more than one context has this type, return error, but if all have same image mapping then use it.
			 */
			if(productType.contains(SEPARATOR) == false){
				// For an unqualified type, every registered context is scanned, including wrapper
				// contexts cached by getProductContext under "__...__" ids.
				List<String> contextFoundList = new ArrayList<String>();
				ProductContext curContext = null;
				Iterator<String> it = _contextIdToProductsMap.keySet().iterator();
				String curCtxtId, mappedId;
				while(it.hasNext()){
					curCtxtId = it.next();
					curContext = _contextIdToProductsMap.get(curCtxtId);
					mappedId = curContext.getImageId(productType);
					if(mappedId != null){
						contextFoundList.add(curCtxtId);
					}
				}
				if(contextFoundList.isEmpty())
					imageId = null;
				else if(contextFoundList.size() == 1){
					String contId = contextFoundList.get(0);
					imageId = getImageIdForContext(contId, productType);
				}else{
					/* Collect the mission namespaces mapped to the found contexts, then check if
					 * all imageIds are the same, if so this is good else throw error
					 */
					List<String> namespaceList = new ArrayList<String>();
					// These namespaces are collected only so the conflict exception can name them.
					Iterator<String> misIt = _missionIdToContextIdMap.keySet().iterator();
					String contextId = null;
					while(misIt.hasNext()){
						//Mapped via mission namespaces
						String missionNS = misIt.next();
						contextId = _missionIdToContextIdMap.get(missionNS);
						if(contextId != null){
							if(contextFoundList.contains(contextId)){
								namespaceList.add(missionNS);
							}
						}						
					}
					boolean imageIdsAllMatch = true;
					/* multiple context contentains same product type, check their images */ 
					String contId = contextFoundList.get(0);
					String firstImgId = getImageIdForContext(contId, productType);
					// Each later match is compared with the first. For example, if contexts A and
					// B both map "EDR" to "img1", the result is "img1". If B maps it to "img2",
					// the lookup is ambiguous and throws.
					for(int i=1; i < contextFoundList.size() && imageIdsAllMatch; i++){
						String tempImgId = getImageIdForContext(contextFoundList.get(i), productType); 
						if(firstImgId.equals(tempImgId) == false){
							imageIdsAllMatch = false;
						}
					}
					if(imageIdsAllMatch){
						imageId = firstImgId;
					}else{
						//Conflict found
						String listing = "";
						Iterator<String> nsIt = namespaceList.iterator();
						while(nsIt.hasNext()){
							listing += nsIt.next().toString()+" ,";
						}
						// Removes the trailing " ," so that "m1 ,m2 ," becomes "m1 ,m2".
						if(!listing.isEmpty())
							listing = listing.substring(0, listing.length()-2);
						throw new ImageTypeLookupException("Ambiguous lookup for productType '"+productType+"', "
								+ "multiple matches: "+listing, namespaceList);
					}
				}
			} else {
				// A qualified type is split at the first ':'. For example, "msl:EDR" becomes
				// getImageTypeId("msl", "EDR"), and the namespace part may itself be a comma list.
				// A leading or trailing colon, as in ":EDR" or "msl:", gives null.
				int index = productType.indexOf(SEPARATOR);
				if(index == 0 || index == (productType.length()-1)){
					imageId = null;
				}else{
					String ns = productType.substring(0, index);
					String pt = productType.substring(index+1);
					return getImageTypeId(ns, pt);
				}
			}
		}
		return imageId;
	}
	
	/**
	 * Throws on a null or unregistered context id. Otherwise it returns the context's mapping,
	 * which may be null.
	 */
	public String getImageIdForContext(String contextId, String productType) throws ImageTypeLookupException{
		if(contextId == null)
			throw new ImageTypeLookupException("Null cannot be used as product context id.", 1);
		String imageId = null;
		ProductContext context = _contextIdToProductsMap.get(contextId);
		if(context == null)
			throw new ImageTypeLookupException("Product context id '"+contextId+"' not found.", 1);
		imageId = context.getImageId(productType);
		return imageId;
	}

	/**
	 * Parts are not trimmed, so "a, b" yields " b", and String.split drops trailing empty parts,
	 * so "a,b," yields two ids. A null argument fails on contains.
	 */
	public static String[] split(String contextStr) {
		String[] ids = new String[0];
		if(contextStr.contains(",")){
			ids = contextStr.split(",");
		}else
			ids = new String[]{contextStr};
		return ids;
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}

	public void setVersion(String version) {
		this.version = version;
		
	}
	
	public String getVersion(){
		return version;
	}
	
	public String[] getMissionNamespaces() {
		String[] strArr = new String[0];
		// The array follows the Hashtable's iteration order, not the order in which namespaces
		// were set.
		Set<String> set = _missionIdToContextIdMap.keySet();
		strArr = set.toArray(strArr);	
		return strArr;
	}
	
	public ProductContext getProductContext(String missionNamespace){
		if(missionNamespace == null)
			return null;
		String[] namespaces = ImageConfiguration.split(missionNamespace);
		/*Create product context which aggregate them*/
		if(namespaces.length > 1){
			if(wrapMultipleContextsAsOne){
				// The wrapper is stored under this id, so later calls with the same string return
				// the same object. Once created, it is not rebuilt.
				String internalContextId = "__"+missionNamespace+"__";
				ProductContext context = _contextIdToProductsMap.get(internalContextId);
				if(context == null){
					ProductContextWrapper wrapper = new ProductContextWrapper(internalContextId);
					for(int i=0;i<namespaces.length; i++){
						// Each single namespace is resolved through the non-list branch, and
						// namespaces with no linked context are left out of the wrapper.
						ProductContext curCtx = this.getProductContext(namespaces[i]);
						if(curCtx != null)
							wrapper.addProductContext(curCtx);
					}
					_contextIdToProductsMap.put(wrapper.getId(), wrapper);
					context = wrapper;
				}
				return context;
			}else{
				return null;
			}
		}else{
			ProductContext context = null;
			String contextId = _missionIdToContextIdMap.get(missionNamespace);
			if(contextId != null)
				context = _contextIdToProductsMap.get(contextId);
			return context;
		}
		
	}
	
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName()).append("[\n");
		buffer.append("Title= ").append(title).append(";Version=").append(version);
		buffer.append("\nImageInfo = ").append(_imageLookup.toString());
		String[] namespaces = getMissionNamespaces();
		buffer.append("\nMissions = ");
		for(int i=0;i<namespaces.length; i++){
			buffer.append(namespaces[i]).append(" ");
		}
		buffer.append("\n]");
		return buffer.toString();
	}
	
	public void testDump(OutputStream os) throws IOException{
		String thisStr = this.toString();
		// getBytes uses the platform default charset.
		os.write(thisStr.getBytes());
	}

	public String getProductDescription(String missionNamespace, String productType) throws ImageTypeLookupException{
		String desc = null;
		// Unlike getImageTypeId, a null namespace, an unlinked namespace or an unknown context id
		// all throw here instead of being skipped.
		if(missionNamespace == null )
			throw new ImageTypeLookupException("Null cannot be used as product mission namespace.", 1);
		String[] namespaces = ImageConfiguration.split(missionNamespace);
		for(int i=0; i<namespaces.length && desc == null; i++){
			String curNamespace = namespaces[i];
			String contextId = _missionIdToContextIdMap.get(curNamespace);
			if(contextId == null)
				throw new ImageTypeLookupException("No context is assocaited with mission namespace "+curNamespace, 1);
			ProductContext context = _contextIdToProductsMap.get(contextId);
			if(context == null)
				throw new ImageTypeLookupException("Product context id '"+contextId+"' not found.", 1);
			
			desc = context.getProductDescription(productType);
			// When the context has no description, the image type's description from the lookup is
			// used. If no lookup is set, an empty description from the context ends the loop and
			// is returned.
			if(desc == null || desc.isEmpty()){
				String imageTypeId = context.getImageId(productType);
				ImageTypeLookup lookup = this.getImageLookup();
				if(lookup != null){
					desc = lookup.getImageDescription(imageTypeId);
				}
			}
		}
		return desc;
	}
	
}
