/*
 * Turns XML strings into dom4j documents and flattens them into maps that pair element names with
 * element text, for use as lists of records or a single record. The parsers walk the tree from the
 * root: first the root's children, then their children, and sometimes one level further down. Keys
 * are element names, so a repeated name in the same map keeps only the last text read. Most list
 * parsers skip children named code or description, while parseXmlForLogin and
 * parseXmlForPromotionList keep them. changeStringtoXml builds the Document the parsers read and
 * returns null on a parse failure, and each parser calls getRootElement on its argument at once,
 * so callers must check for null first.
 */
package com.brilavel.smartplugcronus.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlUtil {

	/**
	 * Builds one map per child of the root, filled from that child's own children. dom4j's getText
	 * returns only an element's own text, without recursing, so an element that holds further
	 * elements contributes the text between them rather than their values. Grandchildren with no
	 * children of their own end up in the list as empty maps.
	 */
	public static List<Map> parseXml(Document document) {
		List<Map> list = new ArrayList<Map>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Map<String,String> map = new HashMap<String,String>();
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				map.put(finalroot.getName(), finalroot.getText());
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Reads one level deeper than parseXml: root, then group, then record, then field. Each record
	 * becomes one map of field name to field text. A record with no child elements still adds an
	 * empty map to the list.
	 */
	public static List<Map<String,String>> parseXmlForDeviceType(Document document) {
		List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
		
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
	        Element root = (Element) rootIterator.next();
            Iterator childIterator = root.elementIterator();
            while (childIterator.hasNext()) {
            	Element finalroot = (Element) childIterator.next();
            	
            	// code and description sit beside the records as status fields, so they are kept
            	// out of the record list.
            	if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
            		continue;
            	}
            	
                Iterator leafIterator = finalroot.elementIterator();
                Map<String, String> map = new HashMap<String, String>();
                while (leafIterator.hasNext()) {
                	Element finalroot3 = (Element) leafIterator.next();
                    map.put(finalroot3.getName(), finalroot3.getText());
                }
                resList.add(map);
                
            }
        }
		
		return resList;
	}

	
	/**
	 * Merges everything into one map shared across all groups. code and description are stored
	 * with their own text, and any other element adds its children's names and text. A later
	 * element with the same name replaces an earlier one, so a code in a second group overrides
	 * the first.
	 */
	public static Map parseXmlForLogin(Document document) {
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		Map<String, String> map = new HashMap<String, String>();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
					map.put(finalroot.getName(), finalroot.getText());
				}else{
					Iterator leafIterator = finalroot.elementIterator();
		            while (leafIterator.hasNext()) {
		            	Element finalroot3 = (Element) leafIterator.next();
		                map.put(finalroot3.getName(), finalroot3.getText());
		            }
				}
				
			}
		}
		return map;
	}
	
	/**
	 * Produces one map per child of the root, pairing each of that child's elements with its own
	 * text, as parseXml does. Nested values inside those elements are not stored in the map.
	 */
	public static List<Map> parseXmlForAvis(Document document) {
		List<Map> list = new ArrayList<Map>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Map<String,String> map = new HashMap<String,String>();
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("returnvalue")){
					Iterator leafIterator = finalroot.elementIterator();
					while (leafIterator.hasNext()) {
		            	Element element = (Element) leafIterator.next();
		            }
				}else{
					Iterator leafIterator = finalroot.elementIterator();
					while (leafIterator.hasNext()) {
		            	Element returnvalue = (Element) leafIterator.next();
		            	returnList.add(returnvalue.getText());
		            }				
				}
				// For a returnvalue element that wraps further elements, this stores only the text
				// between those inner elements.
				map.put(finalroot.getName(), finalroot.getText());
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Shares the same walk as parseXmlForCommon, returning raw maps. Every element at the record
	 * level other than code or description yields one map built from its children.
	 */
	public static List<Map> parseXmlForCarList(Document document) {
		List<Map> list = new ArrayList<Map>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
					continue;
				}
				Iterator leafIterator = finalroot.elementIterator();
				Map<String, String> map = new HashMap<String, String>();
				while (leafIterator.hasNext()) {
	            	Element listinfo = (Element) leafIterator.next();
	            	returnList.add(listinfo.getText());
	            	map.put(listinfo.getName(), listinfo.getText());
	            }
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Works like parseXmlForCarList, except that rentaltime and rentalrent also keep their own
	 * text under their own names. For example, a record-level rentaltime element holding 3 yields
	 * the map {rentaltime=3}, not an empty map. If such an element also has children, their
	 * entries join that same map.
	 */
	public static List<Map> parseXmlForAdditionalList(Document document) {
		List<Map> list = new ArrayList<Map>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
					continue;
				}
				Map<String, String> map = new HashMap<String, String>();
				if(finalroot.getName().equals("rentaltime")){
					map.put("rentaltime", finalroot.getText());
				}
				if(finalroot.getName().equals("rentalrent")){
					map.put("rentalrent", finalroot.getText());
				}
				
				
				Iterator leafIterator = finalroot.elementIterator();
				while (leafIterator.hasNext()) {
	            	Element listinfo = (Element) leafIterator.next();
	            	returnList.add(listinfo.getText());
	            	map.put(listinfo.getName(), listinfo.getText());
	            }
				list.add(map);
			}
		}
		return list;
	}
	
	
	/**
	 * Collects just code and description from every group into one map and ignores all other
	 * elements. A later code or description replaces an earlier one, and the map is empty when
	 * neither appears.
	 */
	public static Map parseXmlForPromotionList(Document document) {
		Map<String, String> resMap = new HashMap<String, String>();
		List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("code") ){
				}else if(finalroot.getName().equals("description")){
				}
				
				if(finalroot.getName().equals("code") ){
					resMap.put("code", finalroot.getText());
				}else if(finalroot.getName().equals("description")){
					resMap.put("description", finalroot.getText());
				}
				
			}
		}
		return resMap;
	}
	
	/**
	 * Typed counterpart of parseXmlForCarList with the same traversal and the same skipping of
	 * code and description.
	 */
	public static List<Map<String,String>> commonParseXmlForCarList(Document document) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
					continue;
				}
				Iterator leafIterator = finalroot.elementIterator();
				Map<String, String> map = new HashMap<String, String>();
				while (leafIterator.hasNext()) {
	            	Element listinfo = (Element) leafIterator.next();
	            	returnList.add(listinfo.getText());
	            	map.put(listinfo.getName(), listinfo.getText());
	            }
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Reads only two levels down, into one shared map. Each child of every group, except code and
	 * description, becomes an entry keyed by its name with its own text. If two groups share a
	 * name, the later group's text wins.
	 */
	public static Map<String, String> commonParseXmlForVersionList(Document document) {
		Map<String, String> map = new HashMap<String, String>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
					continue;
				}
				map.put(finalroot.getName(), finalroot.getText());
			}
		}
		return map;
	}
	
	/**
	 * Typed counterpart of parseXmlForAvis: one map per child of the root, each pairing its
	 * elements with their own text.
	 */
	public static List<Map<String, String>> commonParseXmlForOrderList(Document document) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Map<String,String> map = new HashMap<String,String>();
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				List returnList = new ArrayList();
				if(finalroot.getName().equals("returnvalue")){
					Iterator leafIterator = finalroot.elementIterator();
					while (leafIterator.hasNext()) {
		            	Element element = (Element) leafIterator.next();
		            }
				}else{
					Iterator leafIterator = finalroot.elementIterator();
					while (leafIterator.hasNext()) {
		            	Element returnvalue = (Element) leafIterator.next();
		            	returnList.add(returnvalue.getText());
		            }				
				}
				map.put(finalroot.getName(), finalroot.getText());
			}
			list.add(map);
		}
		return list;
	}
	/**
	 * The entity features are set before read because SAXReader applies them when it parses. If a
	 * feature cannot be set, the exception is printed and the read still runs.
	 */
	public static  Document changeStringtoXml(String xml) {
		SAXReader sax = new SAXReader();
		// Keep the parser from resolving external entities
		try {
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// doc stays null when read throws a DocumentException, so input that is not well-formed
		// XML returns null instead of raising an error.
		Document doc=null;
		try {
			doc = sax.read(new StringReader(xml));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Same shape as parseXmlForDeviceType: root, then group, then record, with one map per record
	 * built from its children.
	 */
	public static List<Map<String,String>> parseXmlForCommon(Document document) {
		List<Map<String,String>> resList = new ArrayList<Map<String,String>>();
		Element roots = document.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			while (childIterator.hasNext()) {
				Element finalroot = (Element) childIterator.next();
				if(finalroot.getName().equals("code") || finalroot.getName().equals("description")){
            		continue;
            	}
                Iterator leafIterator = finalroot.elementIterator();
                Map<String,String> map = new HashMap<String,String>();
                while (leafIterator.hasNext()) {
                	Element finalroot3 = (Element) leafIterator.next();
                    map.put(finalroot3.getName(), finalroot3.getText());
                }
                resList.add(map);
			}
		}
		return resList;
	}
	
	/**
	 * Adds up nodeCount() for each child of the root. nodeCount counts only direct child nodes,
	 * including text and whitespace nodes, not deeper descendants. For example,
	 * <a><b><c/><d/></b><e>x</e></a> gives 2 for b plus 1 text node for e, which is 3.
	 */
	public static Integer getAllDocumentNodeNum(Document doc) {
		Element roots = doc.getRootElement();
		Iterator rootIterator = roots.elementIterator();
		Integer allNodeNum = 0;
		while (rootIterator.hasNext()) {
			Element root = (Element) rootIterator.next();
			Iterator childIterator = root.elementIterator();
			allNodeNum += root.nodeCount();
			
		}
		return allNodeNum;
	}
	public static void main(String[] arg){
		// The sample has two identical needmaterial records, each holding neednum three times.
		// parseXml therefore returns two maps of four entries each, with neednum=7 because the
		// last value read wins.
		String a = "<a><needmaterial><neednum>4</neednum><batchid>5</batchid><neednum>6</neednum><neednum>7</neednum><isdevice>8</isdevice><dutyperson>y</dutyperson></needmaterial><needmaterial><neednum>4</neednum><batchid>5</batchid><neednum>6</neednum><neednum>7</neednum><isdevice>8</isdevice><dutyperson>y</dutyperson></needmaterial></a>";

		Document b=  changeStringtoXml(a);
		List<Map> anList = parseXml(b);
	}

}
