package com.brilavel.smartknorns.commonutil;

// The same encoding as Base64Util, under the name the scene sharing uses.
public class Base64 extends Base64Util {
}
