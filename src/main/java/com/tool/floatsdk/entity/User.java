package com.tool.floatsdk.entity;

public class User {
    public String id; //用户id
    public String name; //用户昵称
    public String desc; //用户描述
}
