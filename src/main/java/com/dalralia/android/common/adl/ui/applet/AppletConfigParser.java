/*
 * Builds an AppletConfig from selector XML with a SAX handler, using a fresh handler for each
 * parse call. startElement creates Question, Choice and Combination objects and adds them to the
 * config at once, before their text arrives. endElement then fills in text, default choices,
 * errors and selection pairs. The current question, choice and combination stay in fields between
 * the two callbacks, and one buffer collects character data. Element names are matched on the
 * local name, ignoring case.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.util.Log;

import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parser that translates the XML applet selector
 * into a question/answer model.  The handled elements are:
 * <p>
 * <ul>
 * <li>question:     A question, with "id" and "root" attributes.</li>
 * <li>questiontext: Text of the question.</li>
 * <li>choice:       A choice of the question, with a "nextid" attribute.</li>
 * <li>default:      Numeric default choice of the question.</li>
 * <li>combination:  A combination with "answers", "selections"
 *                   and "error" elements.</li>
 * </ul>
 *
 */
public class AppletConfigParser extends DefaultHandler {

    private static final String TAG = AppletConfigParser.class.getName();

    private AppletConfig config;
    private Question question;
    private Choice choice;
    private Combination combination;
    private String answers;
    private String selections;
    /**
     * Both callbacks clear this buffer, so it keeps only the text since the last tag; for <choice
     * nextid="q2">Yes</choice> it holds "Yes" when the choice closes.
     */
    private StringBuilder text;

    public AppletConfigParser() {
        config = new AppletConfig();
        text = new StringBuilder();
    }

    public static AppletConfig parse(String xml)
            throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            // Turns off loading of external general and parameter entities. If the first
            // setFeature throws, the second is skipped, the exception is ignored and parsing uses
            // the parser's defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException ignored) {
            // the parser does not support these features
        }
        SAXParser parser = spf.newSAXParser();
        AppletConfigParser handler = new AppletConfigParser();
        StringReader reader = new StringReader(xml);
        // Parser errors and a SAXException thrown by the handler reach the caller, so malformed
        // XML yields no config.
        parser.parse(new InputSource(reader), handler);
        return handler.getConfig();
    }

    public AppletConfig getConfig() {
        return config;
    }

    /**
     * Override the DefaultHandler method that initializes element
     * attributes and state.
     *
     * @throws SAXException if the "choice" element is declared outside
     *  of a question
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        if (localName.equalsIgnoreCase("question")) {
            question = new Question(atts);
            config.addQuestion(question);
        } else if (localName.equalsIgnoreCase("choice")) {
            // A choice after its question has closed also fails here, because endElement resets
            // question to null.
            if (question == null) {
                throw new SAXException("XML element \"choice\" must be nested " +
                    "within a \"question\" element.");
            }
            choice = new Choice(atts);
            question.getChoices().add(choice);
        } else if (localName.equalsIgnoreCase("combination")) {
            combination = new Combination(atts);
            config.addCombination(combination);
            // Clears values left from an earlier combination so they cannot pair with this one.
            answers = null;
            selections = null;
        }

        text.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equalsIgnoreCase("question")) {
            question = null;
            choice = null;
        } else if (localName.equalsIgnoreCase("questiontext")) {
            question.setText(text.toString());
        } else if (localName.equalsIgnoreCase("choice")) {
            choice.setText(text.toString());
            choice = null;
        } else if (localName.equalsIgnoreCase("combination")) {
            // The two strings are split on "||" and paired by position: answers "q1||q2" with
            // selections "a||b" adds q1 to a and q2 to b.
            if (answers != null && selections != null) {
                List answerList = StringUtils.split(answers, "||", true);
                List selectionList = StringUtils.split(selections, "||", true);

                if (answerList.size() != selectionList.size()) {
                    Log.w(TAG, "Number of answers must be equal " +
                        "to the number of selections for combination " +
                        "with id " + combination.getId() + ".");
                }

                // On a mismatch only the shorter length is used: three answers and two selections
                // keep the first two pairs and drop the third answer.
                int cnt = Math.min(answerList.size(), selectionList.size());
                for (int i = 0; i < cnt; i++) {
                    String question = (String) answerList.get(i);
                    String selection = (String) selectionList.get(i);
                    combination.addSelection(question, selection);
                }
            } else {
                // at least one of the expected tags is missing
                Log.w(TAG, "'Combination' element is missing an '" +
                    "'answers' or 'selections' element.");
            }

            combination = null;
            answers = null;
            selections = null;
        } else if (localName.equalsIgnoreCase("answers")) {
            answers = text.toString();
        } else if (localName.equalsIgnoreCase("selections")) {
            selections = text.toString();
        } else if (localName.equalsIgnoreCase("error")) {
            combination.setError(text.toString());
        } else if (localName.equalsIgnoreCase("default")) {
            String defStr = text.toString();
            // An empty default is ignored and a non-numeric one is logged; both leave the
            // question's default at 0 unless an earlier default element set it.
            if (!defStr.equals("")) {
                try {
                    question.setDefaultChoice(Integer.parseInt(defStr));
                } catch (NumberFormatException nfe) {
                    Log.w(TAG, "question default element must " +
                        "contain a numeric value: " + defStr);
                }
            }
        }

        text.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may deliver one text node in several chunks, so each chunk is appended.
        text.append(ch, start, length);
    }
}
