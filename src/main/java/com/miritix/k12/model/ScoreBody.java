/*
 * Holds one evaluation category's name, code, score and total. No check ties score to total.
 */
package com.miritix.k12.model;

/**
 * 评分的字段和测评的分数
 *
 */
public class ScoreBody {
    public String category;
    public int categoryCode;
    public int score;
    public int total;

    public ScoreBody(String category, int categoryCode, int score, int total){
        this.category = category;
        this.categoryCode = categoryCode;
        this.score = score;
        this.total = total;
    }
}
