/*
 * Maps one node to a row of norvoro_device_node, with its type, name, avatar URL, state, a primary
 * flag and a shortcut flag stored beside its addresses. Each accessor reads or writes its field
 * directly.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Row class for norvoro_device_node. It links one node to a gateway through mac, plus a long and a
 * short address.
 */
@Table(name = "norvoro_device_node")
public class DeviceNodeModel {
    /**
     * The int key is 0 until setId assigns one.
     */
    @Id(column = "id")
    private int id;//主索引
    private String mac;
    /**
     * nodeType is kept as text, so a two-digit value such as "01" keeps its leading zero.
     */
    private String nodeType;//2位数值  表明该节点挂载在的网关类型
    private String nodeLongAdress;
    private String nodeShortAdress;
    /**
     * isPrimary and isShowInShortcut start false; isPrimary() and setPrimary handle the first,
     * while the second uses isShowInShortcut() and setIsShowInShortcut.
     */
    private boolean isPrimary;//是否主设备
    private String nodeName;
    private String url;//头像url
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getNodeModel() {
        return nodeModel;
    }

    public void setNodeModel(int nodeModel) {
        this.nodeModel = nodeModel;
    }

    /**
     * nodeModel is the only field here with an explicit default, 1; it is declared after its
     * accessors, which Java allows because field placement does not affect method access.
     */
    private int nodeModel = 1;//1代表门磁

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public boolean isShowInShortcut() {
        return isShowInShortcut;
    }

    public void setIsShowInShortcut(boolean isShowInShortcut) {
        this.isShowInShortcut = isShowInShortcut;
    }

    private boolean isShowInShortcut;//是否在快捷方式显示

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeLongAdress() {
        return nodeLongAdress;
    }

    public void setNodeLongAdress(String nodeLongAdress) {
        this.nodeLongAdress = nodeLongAdress;
    }

    public String getNodeShortAdress() {
        return nodeShortAdress;
    }

    public void setNodeShortAdress(String nodeShortAdress) {
        this.nodeShortAdress = nodeShortAdress;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
