/*
 * Holds one teacher's id, name, subject, avatar address and phone number as strings, with getters
 * and setters and no other logic.
 */
package com.miritix.k12.model;

/**
 * 老师实体
 */
public class TeacherBody {
    private String id;
    private String name;
    private String subject;// 科目
    /**
     * An address string, not an image; loading it is up to the caller.
     */
    private String teaHead;// 头像地址
    /**
     * Raw text; no format is checked here.
     */
    private String phoneNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeaHead() {
        return teaHead;
    }

    public void setTeaHead(String teaHead) {
        this.teaHead = teaHead;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
