/*
 * Holds one student's profile as strings: a record id and a student number, school and class ids,
 * school code and name, grade, class, address, age, birthday, gender and a teacher id. It is a
 * plain bean with no logic: it is filled through the setters and read back through the getters,
 * and it is not Serializable.
 */
package com.miritix.k12.model;

/**
 * 学生实体
 */
public class StudentBody {
    /**
     * Kept apart from studentId; code must not treat one as the other.
     */
    private String id;
    /**
     * The school is referenced twice, by schoolId and by schoolCode, plus a display schoolName;
     * each is set on its own and nothing keeps them in step.
     */
    private String schoolId;
    private String classId;
    private String schoolCode;
    private String schoolName;
    private String studentId;
    private String name;
    private String grade;
    /**
     * The property is named bclass, so the JSON key must be bclass to fill it.
     */
    private String bclass;
    private String address;
    /**
     * Age and birthday are stored separately as text, so nothing here keeps them consistent.
     */
    private String age;
    private String birthday;
    private String gender;
    /**
     * Refers to a teacher by id only; the teacher record itself is not held here.
     */
    private String teacherId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBclass() {
        return bclass;
    }

    public void setBclass(String bclass) {
        this.bclass = bclass;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
