package com.dalralia.android.common.adl.ui.applet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration data for the applet selector.  A user
 * answers each question by selecting a choice.
 * <p>
 * The last question added that is declared root becomes the
 * root question.
 * <p>
 * Each accepted combination of answers is represented as a
 * {@link Combination} object.
 *
 * @see Question
 * @see Combination
 */
public class AppletConfig {

    private Question root;
    private List questions;
    private Map questionsById;
    private List combinations;
    private Map combinationsById;

    public AppletConfig() {
        questions = new ArrayList();
        questionsById = new HashMap();
        combinations = new ArrayList();
        combinationsById = new HashMap();
    }

    public Question getQuestion(String id) {
        return (Question) questionsById.get(id);
    }

    public List getQuestions() {
        return questions;
    }

    public Question getRootQuestion() {
        return root;
    }

    /**
     * Questions without an id stay in the ordered list but cannot be found by id. A later question
     * with the same id replaces the earlier one in the lookup, and each root question overrides
     * the previous root.
     */
    public void addQuestion(Question q) {
        questions.add(q);

        if (q.getId() != null) {
            questionsById.put(q.getId(), q);
        }

        if (q.isRoot()) {
            root = q;
        }
    }

    public Combination getCombination(String id) {
        return (Combination) combinationsById.get(id);
    }

    public List getCombinations() {
        return combinations;
    }

    /**
     * Same rules as questions: no id means no lookup, and a duplicate id replaces the earlier
     * lookup entry.
     */
    public void addCombination(Combination c) {
        combinations.add(c);

        if (c.getId() != null) {
            combinationsById.put(c.getId(), c);
        }
    }
}
