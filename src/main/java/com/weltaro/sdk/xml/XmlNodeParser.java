/*
 * Extracts the text of named child elements from an XML string with Android's pull parser. Names
 * are first registered with a type through registerNode, then parseXml2 fills the matching Node
 * objects in the shared map, and getNodeValue reads the results. Text is stored only after the
 * root element opens, and parsing stops at the root's end tag, ignoring anything after it. When a
 * name occurs more than once, the last text seen wins.
 */
package com.weltaro.sdk.xml;

import android.util.Xml;

import com.weltaro.sdk.log.WeltaroLog;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlNodeParser {
	/**
	 * INTEGER_TYPE text is converted with Integer.valueOf; STRING_TYPE text is stored trimmed as
	 * it is.
	 */
	public final static int INTEGER_TYPE= 0 ;
	public final static int STRING_TYPE = 1 ;
	
	/**
	 * Non-static inner class, so each Node keeps a reference to its parser; its value stays null
	 * until matching text is parsed.
	 */
	public class Node {
		private int type = -1;
		private Object value;
		public Node(int type,Object value){
			this.type = type;
			this.value = value;
		}
		public int getType(){
			return type;
		}
		
		public Object getValue(){
			return value;
		}
		
		public void setValue(Object v){
			value = v;
		}
	}
	
	private HashMap<String,Node>  mNodesMap = null;
	
	private String rootNodeName = null;
	
	public XmlNodeParser(String rootname){
		rootNodeName = rootname;
		mNodesMap = new HashMap<String,Node>();
	}
	
	/**
	 * Registering an existing name again replaces its Node and drops any value already parsed.
	 */
	protected void registerNode(String nodename,int type )	{
		Node node = new Node(type,null);
		mNodesMap.put(nodename, node);
	}
	
	/**
	 * Returns null both for an unregistered name and for a registered node whose text never
	 * appeared; integer values come back boxed as Integer.
	 */
	protected Object getNodeValue(String nodename){
		Node node = mNodesMap.get(nodename);
		return node != null ? node.getValue():null;
		
	}
	
	/**
	 * Unregistered names are ignored without error.
	 */
	protected void setNodeValue(String nodename ,Object v){
		Node node = mNodesMap.get(nodename);
		if(node != null){
			node.setValue(v);
		}
	}
	
	/**
	 * Returns true once the loop ends, even when the root element never appears. Values from an
	 * earlier call are not cleared, so a node absent from this XML keeps its old value. Reader
	 * errors, malformed XML and non-numeric integer text are caught and rethrown as a plain
	 * Exception carrying only the message.
	 */
	public boolean parseXml2(String xml) throws Exception
	{
		boolean bRet = false;
		WeltaroLog.logInfo("parseXml()");
		XmlPullParser pullParser = Xml.newPullParser();
		bRet = false;
		try{
			pullParser.setInput(new StringReader(xml));
			int event = pullParser.getEventType();
			WeltaroLog.logInfo("event="+event);
			
			boolean bParse = false;
			boolean bStop = false;
			String currNode = "";
            // Ends at the end of the document or right after the root's closing tag, whichever
            // comes first.
            while (event != XmlPullParser.END_DOCUMENT&&!bStop)
            {
            	switch (event)
	            {
	            case XmlPullParser.START_TAG:
	            	currNode = pullParser.getName();
	            	if(currNode.equals(rootNodeName)) {
	            		WeltaroLog.logInfo("parse "+rootNodeName+" start");
	            		bParse = true;
	            	}
	            	break;
	            case XmlPullParser.TEXT:
	            	// Text is only stored after the root start tag has been seen and never for the
	            	// root itself; text between sibling tags belongs to no element.
	            	if(bParse && !currNode.equals(rootNodeName)){
	            		String text = pullParser.getText().trim();
	            		Node nodeobj = mNodesMap.get(currNode);
	            		if(nodeobj != null){
	            			switch(nodeobj.getType()) {
	            			case INTEGER_TYPE:
	            				WeltaroLog.logInfo("integer xmlnode:"+currNode+"  "+text);
	            				// Whitespace-only text leaves the earlier value in place: "<n> 42
	            				// </n>" stores 42, while "<n>  </n>" stores nothing.
	            				if(text.length()>0){
	            					int v =  Integer.valueOf(text);
	            					nodeobj.setValue(v);
	            				}
	            				break;
	            			case STRING_TYPE:
	            				WeltaroLog.logInfo("string xmlnode:"+currNode+"  "+text);
	            				// Unlike integers, an empty trimmed string is still stored and
	            				// overwrites an earlier value.
	            				nodeobj.setValue(text);
	            				break;
	            			default:
	            				break;
	            			}
	            		}
	            	}
	            	break;
	            case XmlPullParser.END_TAG:
	            	// No element is open after a closing tag, so text after it is stored nowhere.
	            	currNode = "";
	            	if(pullParser.getName().equals(rootNodeName)){
	            		bStop = true;
	            		WeltaroLog.logInfo("parse "+rootNodeName+" end.");
	            	}
	            	break;
            	default:
            		break;
            	}
            	event = pullParser.next();
            }

            bRet = true;
            
		}catch (Exception e){
			WeltaroLog.logInfo("Exception when parse xml:"+e.getMessage());
			throw new Exception("ParseXml Exception:"+e.getMessage());
		}
		
		return bRet;
		
	}  
	
}
