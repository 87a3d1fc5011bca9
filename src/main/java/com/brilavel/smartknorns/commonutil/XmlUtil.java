/*
 * Turns XML response text into a dom4j Document and flattens it into maps of element name to text.
 * Every parser walks the same levels: the root's child elements are records, each record's
 * children are fields, and some parsers go one level deeper into a field's own children. The
 * parsers differ in three ways: whether they return one map per record, one per field, or one for
 * the whole document; and whether fields named code or description are skipped or kept. Documents
 * come from changeStringtoXml, which returns null when parsing fails.
 */
package com.brilavel.smartknorns.commonutil;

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
     * Builds one map per record, keyed by each field's element name, with that field's own text as
     * value. Repeated field names overwrite one another in the HashMap, so the last wins: in the
     * sample in main, the neednum fields 4, 6 and 7 leave neednum mapped to 7. An empty root gives
     * an empty list, and a record with no fields gives an empty map.
     */
    public static List<Map> parseXml(Document document) {
        List<Map> list = new ArrayList<Map>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {

            Map map = new HashMap();

            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();

                map.put(child.getName(), child.getText());

            }

            list.add(map);

        }

        return list;
    }
    /**
     * Produces one map per field rather than per record. Every field not named exactly code or
     * description (case-sensitive) becomes a map of its child elements' names to their texts, and
     * maps from all records share one flat list. A record holding code, description and two item
     * fields adds two maps, and a field with no children still adds an empty map.
     */
    public static List<Map<String,String>> parseXmlForDeviceType(Document document) {
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {
                    Map<String,String>  map = new HashMap<String, String>();
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                        map.put(child_id.getName(),child_id.getText());
                    }
                    list.add(map);
                }
            }

        }

        return list;
    }
    /**
     * Merges the whole document into one map. Code and description fields go in under their own
     * names with their own text, while any other field contributes its child elements instead of
     * itself. All records write into the same map, so a later record, or a nested child named
     * code, replaces an earlier value with the same key.
     */
    public static  Map parseXmlForLogin(Document document) {
        Element root = document.getRootElement();
        Map<String,String> _map = new HashMap<String, String>();
        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {




            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {

                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();

                        _map.put(child_id.getName(), child_id.getText());
                    }

                }
                else
                {
                    _map.put(child.getName(), child.getText());
                }

            }


        }
        return _map;
    }

    /**
     * Each record's map ends up holding only field name to the field's own text, the same shape
     * parseXml returns, whether or not the field is named returnvalue.
     */
    public static List<Map> parseXmlForAvis(Document document) {
        List<Map> list = new ArrayList<Map>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {

            Map map = new HashMap();

            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if(child.getName().equals("returnvalue"))
                {
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                    }
                }
                else
                {
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                        list_value.add(child_id.getText());
                    }
                }
                // getText does not recurse into child elements, so a field that holds only nested
                // elements is stored with just the text sitting directly inside it, often only
                // whitespace.
                map.put(child.getName(),child.getText());

            }

            list.add(map);

        }

        return list;
    }

    /**
     * Same per-field output as parseXmlForDeviceType, with raw Map types.
     */
    public static List<Map> parseXmlForCarList(Document document) {
        List<Map> list = new ArrayList<Map>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {

                    Map map = new HashMap();
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                        list_value.add(child_id.getText());
                        map.put(child_id.getName(),child_id.getText());
                    }
                    list.add(map);
                }
            }

        }

        return list;
    }

    /**
     * Like parseXmlForCarList, but a field named rentaltime or rentalrent also stores its own text
     * under its own name.
     */
    public static List<Map> parseXmlForAdditionalList(Document document) {
        List<Map> list = new ArrayList<Map>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {

                    Map map = new HashMap();


                    // These keys are written before the children, so a child element with the same
                    // name replaces the value; a rentaltime field with no children gives a map
                    // holding only rentaltime.
                    if(child.getName().equals("rentaltime")){
                        map.put("rentaltime", child.getText());
                    }
                    if(child.getName().equals("rentalrent")) {
                        map.put("rentalrent",child.getText());
                    }
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                            list_value.add(child_id.getText());
                            map.put(child_id.getName(), child_id.getText());
                    }
                    list.add(map);
                }
            }

        }

        return list;
    }
    /**
     * Keeps only the code and description fields and ignores everything else. Each record
     * overwrites both keys in turn, so with several records the values come from the last record
     * that had them; a document with neither gives an empty map.
     */
    public static  Map parseXmlForPromotionList(Document document) {
        Map<String,String> result = new HashMap<String,String>();
        List<String> list = new ArrayList<String>();



        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {

            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if(child.getName().equals("code")){

                    result.put("code",child.getText());
                }
                else if(child.getName().equals("description")){

                    result.put("description",child.getText());
                }

            }

        }

        return result;
    }

    /**
     * Typed twin of parseXmlForCarList: one map per non code/description field, built from that
     * field's child elements.
     */
    public static List<Map<String,String>> commonParseXmlForCarList(Document document) {
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {


                    Map<String,String> map = new HashMap<String, String>();
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                        list_value.add(child_id.getText());
                        map.put(child_id.getName(),child_id.getText());
                    }
                    list.add(map);
                }

            }

        }

        return list;
    }

    /**
     * Collects one flat map of field name to the field's own text across all records, dropping
     * code and description; a name repeated in a later record replaces the earlier value.
     */
    public static Map<String,String>  commonParseXmlForVersionList(Document document) {
        Map<String,String> result = new HashMap<String, String>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {
                    result.put(child.getName(),child.getText());
                }

            }

        }

        return result;
    }

    /**
     * Typed twin of parseXmlForAvis: one map per record, field name to the field's own text.
     */
    public static List<Map<String,String>> commonParseXmlForOrderList(Document document) {
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {

            Map<String,String> map = new HashMap<String, String>();

            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                List<String> list_value = new ArrayList<String>();
                if(child.getName().equals("returnvalue"))
                {
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                    }
                }
                else
                {
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                        list_value.add(child_id.getText());
                    }
                }
                map.put(child.getName(),child.getText());

            }

            list.add(map);

        }

        return list;
    }
    /**
     * A parse error is printed and null is returned, so passing that result unchecked to any
     * parser here throws NullPointerException at getRootElement. A null _xml throws
     * NullPointerException inside the StringReader constructor, which is not caught.
     */
    public static Document changeStringtoXml(String _xml) {
        Document result = null;
        SAXReader reader = new SAXReader();
        // Do not resolve external entities from untrusted input
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            result = reader.read(new StringReader(_xml));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same per-field shape as parseXmlForDeviceType: each field other than code and description
     * becomes a map of its children's names to texts.
     */
    public static List<Map<String,String>> parseXmlForCommon(Document document) {
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();


        Element root = document.getRootElement();


        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            for (Iterator iterator = recordEle.elementIterator(); iterator.hasNext(); ) {
                Element child = (Element) iterator.next();
                if((!child.getName().equals("code"))&&(!child.getName().equals("description")))
                {

                    Map<String,String>  map = new HashMap<String, String>();
                    for (Iterator iterator_child = child.elementIterator(); iterator_child.hasNext(); ) {
                        Element child_id = (Element) iterator_child.next();
                        map.put(child_id.getName(),child_id.getText());
                    }
                    list.add(map);
                }
            }

        }

        return list;
    }

    /**
     * Sums nodeCount over the root's records, which counts each record's direct child nodes,
     * including text nodes, not just elements. For <a><r><x/><y/></r><r><x/></r></a> with no
     * whitespace the result is 2 + 1 = 3; indenting the XML adds the whitespace text nodes too.
     * Grandchildren are not counted.
     */
    public static Integer getAllDocumentNodeNum(Document doc){
        Element root = doc.getRootElement();
        Integer _num = 0;
        for (Iterator iter = root.elementIterator(); iter.hasNext(); ) {


            Element recordEle = (Element) iter.next();
            _num = _num + recordEle.nodeCount();

        }
        return _num;

    }

    /**
     * Sample with two needmaterial records: each map ends with neednum 7, batchid 5, isdevice 8
     * and dutyperson y.
     */
    public static void main(String[] args) {
        String xml = "<a><needmaterial><neednum>4</neednum><batchid>5</batchid><neednum>6</neednum><neednum>7</neednum><isdevice>8</isdevice><dutyperson>y</dutyperson></needmaterial><needmaterial><neednum>4</neednum><batchid>5</batchid><neednum>6</neednum><neednum>7</neednum><isdevice>8</isdevice><dutyperson>y</dutyperson></needmaterial></a>";

        List  result = XmlUtil.parseXml(XmlUtil.changeStringtoXml(xml));
    }


}
