package com.brilavel.smartknorns.commonutil;

public class UpdateDatabase {
}
