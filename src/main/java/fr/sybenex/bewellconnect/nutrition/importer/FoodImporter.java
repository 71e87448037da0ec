/*
 * Reads bundled XML assets of food families and foods, turns their elements into family, food,
 * composition and portion records, and saves them through the DAO manager. loadElements parses one
 * asset with DOM and hands back every element of a tag name, which loadFamilies and loadFoods turn
 * into records. Families are built from the English file first and then given French titles from
 * the French file, matched by id. Portions found while loading foods gather in the instance's
 * portions list, which saveAll writes after the foods. buildImportObservable wraps the whole run
 * in a Completable that skips it when foods are already stored.
 */
package fr.sybenex.bewellconnect.nutrition.importer;

import android.text.TextUtils;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.FoodDao;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodCompositionData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodFamilyData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodPortionData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;

import io.reactivex.Completable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class FoodImporter {


    private static final String FILE_ASSETS_FAMILIES_EN = "mynutriscale/familles_ciqual_EN.xml";
    private static final String FILE_ASSETS_FAMILIES_FR = "mynutriscale/familles_ciqual_FR.xml";
    private static final String FILE_ASSETS_FOODS       = "mynutriscale/ciqual_prideno_en_fr.xml";


    private static final String TAG             = "f";
    private static final String TAG_FAMILLY     = "famille";
    private static final String TAG_FOOD        = "food";
    private static final String TAG_POR         = "por";

    private static final String ATTR_FAMILLY_ID       = "id";
    private static final String ATTR_FAMILLY_LIB      = "lib";

    private static final String ATTR_FOOD_ID            = "id";
    private static final String ATTR_FOOD_FAM           = "fam";
    private static final String ATTR_FOOD_TEXT_EN       = "textEn";
    private static final String ATTR_FOOD_TEXT_FR       = "textFr";
    private static final String ATTR_FOOD_MV            = "mv";
    private static final String ATTR_FOOD_MC            = "mc";

    private static final String ATTR_COMPOS             = "compos";
    private static final String ATTR_COMPOS_FASAT       = "fasat";
    private static final String ATTR_COMPOS_VITA        = "vita";
    private static final String ATTR_COMPOS_VITC        = "vitc";
    private static final String ATTR_COMPOS_SUGAR       = "sugar";
    private static final String ATTR_COMPOS_CA          = "ca";
    private static final String ATTR_COMPOS_PRO         = "pro";
    private static final String ATTR_COMPOS_GLU         = "glu";
    private static final String ATTR_COMPOS_LIP         = "lip";
    private static final String ATTR_COMPOS_CAL         = "cal";
    private static final String ATTR_COMPOS_NA          = "na";
    private static final String ATTR_COMPOS_FIB         = "fib";
    private static final String ATTR_COMPOS_CHOL        = "chol";
    private static final String ATTR_COMPOS_ALC         = "alc";
    private static final String ATTR_COMPOS_FE          = "fe";

    private static final String ATTR_PORTIONS_M         = "m";
    private static final String ATTR_PORTIONS_V         = "v";
    private static final String ATTR_PORTIONS_TEXT_EN   = "textEn";
    private static final String ATTR_PORTIONS_TEXT_FR   = "textFr";

    /**
     * Filled by loadFoods and written by saveAll; it is never cleared, so each loadFoods call on
     * the same instance adds its portions to those already held.
     */
    private List<FoodPortionData> portions = new ArrayList<>();

    // The composition attribute is a "key=value;key=value" list.
    private FoodCompositionData parseComposition(Element root) {
        FoodCompositionData composition = new FoodCompositionData();
        // The composition takes the raw id attribute, not the formatted id that loadFoods gives
        // the food.
        composition.setId(root.getAttribute(ATTR_FOOD_ID));
        String elemCompo = root.getAttribute(ATTR_COMPOS);
        if (!TextUtils.isEmpty(elemCompo)) {
            // Example: "cal=52;pro=0.3" splits into two pairs; "cal" sets 52.0 kcal and "pro" sets
            // 0.3 proteins. Keys with no case below are ignored.
            String[] compos = elemCompo.split(";");
            if (compos.length > 0) {
                for (String compo : compos) {
                    String[] value = compo.split("=");
                    if (value.length > 0) {
                        // A known key with no "=" part throws ArrayIndexOutOfBoundsException, and
                        // a non-numeric value throws NumberFormatException; either one propagates
                        // out of the import and fails it.
                        switch (value[0]) {
                            case ATTR_COMPOS_CAL:
                                composition.setKCal(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_PRO:
                                composition.setProteins(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_LIP:
                                composition.setLipids(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_GLU:
                                composition.setCarbs(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_ALC:
                                composition.setAlcohol(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_VITA:
                                composition.setVitaminA(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_VITC:
                                composition.setVitaminC(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_CA:
                                composition.setCalcium(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_NA:
                                composition.setSodium(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_FE:
                                composition.setIron(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_SUGAR:
                                composition.setSugar(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_FASAT:
                                composition.setSaturatedFat(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_FIB:
                                composition.setFibers(Double.parseDouble(value[1]));
                                break;
                            case ATTR_COMPOS_CHOL:
                                composition.setCholesterol(Double.parseDouble(value[1]));
                                break;
                        }
                    }
                }
            }
        }

        return composition;
    }

    /**
     * Each call reparses the whole asset; loadFamilies calls this once per language file.
     */
    private static List<Element> loadFamilyElements(String file) throws IOException, ParserConfigurationException, SAXException {
        return loadElements(file, TAG_FAMILLY);
    }

    private static List<Element> loadElements(String file, String elemName) throws IOException, ParserConfigurationException, SAXException {

            // The stream is opened before the try and closed in its finally, so it is released
            // even when parsing throws; parse errors still propagate to the caller.
            InputStream in = BWCApp.getApp().getAssets().open(file);
        List<Element> elements = new ArrayList<>();
        Document doc;
        try {
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            doc = dBuilder
                    .parse(in);
        } finally {
            in.close();
        }
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children of the root.
        NodeList nList = doc.getDocumentElement()
                .getElementsByTagName(elemName);
        Node nNode = null;
        for (int temp = 0; temp < nList.getLength(); temp++) {
            nNode = nList.item(temp);
            // Every match from getElementsByTagName is an Element, so this check only guards the
            // cast.
            if (nNode instanceof Element) {
                elements.add((Element) nNode);
            }
        }

        return elements;
    }

    private static List<Element> loadFoodElements(String file) throws IOException, ParserConfigurationException, SAXException {
        return loadElements(file, TAG_FOOD);
    }

    /**
     * The local list shadows the field of the same name; loadFoods copies its result into the
     * field.
     */
    private List<FoodPortionData> parsePortions(Element rootElem) {
        List<FoodPortionData> portions = new ArrayList<>();

        NodeList nList = rootElem.getElementsByTagName(TAG_POR);
        String idFood = rootElem.getAttribute(ATTR_FOOD_ID);
        for (int i = 0; i < nList.getLength(); i++) {
            Node nNode = nList.item(i);
            if (nNode instanceof Element) {
                Element elem = (Element) nNode;
                FoodPortionData portion = new FoodPortionData();
                // Ids are the food id plus the index among its por elements: the third portion of
                // food 1234 gets "1234_2".
                portion.setId(idFood + "_" + i);
                portion.setTitleEn(elem.getAttribute(ATTR_PORTIONS_TEXT_EN));
                portion.setTitleFr(elem.getAttribute(ATTR_PORTIONS_TEXT_FR));
                // DOM returns an empty string for an absent attribute, so a portion without m or v
                // gets -1 from parseNumber.
                portion.setMass(parseNumber(elem.getAttribute(ATTR_PORTIONS_M)));
                portion.setVolume(parseNumber(elem.getAttribute(ATTR_PORTIONS_V)));

                portions.add(portion);
            }
        }

        return portions;
    }

    // Returns -1 for an empty or unparsable value.
    private double parseNumber(String in) {
        // A failed parse is logged and printed, then -1 is returned; a literal -1 in the data
        // gives the same result.
        double result = -1;
        if (in != null && in.trim()
                .length() > 0) {
            try {
                result = Double.parseDouble(in);
            } catch (Exception ex) {
                Logs.e(TAG, ex.getMessage(), ex);
                ex.printStackTrace();
            }
        }
        return result;
    }

    private List<FoodFamilyData> loadFamilies() throws IOException, ParserConfigurationException, SAXException {
        long start = System.currentTimeMillis();
        Map<String, FoodFamilyData> families = new HashMap<>();
        List<Element> elements_en = loadFamilyElements(FILE_ASSETS_FAMILIES_EN);
        for (Element element : elements_en) {
            // Ids pass through parseNumber and String.valueOf(double), so "12" becomes "12.0" and
            // a missing id becomes "-1.0"; loadFoods builds food family ids the same way so they
            // match these keys.
            String id = String.valueOf(parseNumber(element.getAttribute(ATTR_FAMILLY_ID)));
            FoodFamilyData family = new FoodFamilyData();
            family.setTitleEn(element.getAttribute(ATTR_FAMILLY_LIB));
            family.setId(id);

            // A repeated id replaces the earlier family.
            families.put(id, family);
        }

        List<Element> elements_fr = loadFamilyElements(FILE_ASSETS_FAMILIES_FR);
        for (Element element : elements_fr) {
            // An id found only in the French file gives null here, and the setTitleFr call then
            // throws NullPointerException, failing the import.
            FoodFamilyData family = families.get(String.valueOf(parseNumber(element.getAttribute(ATTR_FAMILLY_ID))));
            family.setTitleFr(element.getAttribute(ATTR_FAMILLY_LIB));
        }
        Logs.d(TAG, "getFoodFamilies() " + (System.currentTimeMillis() - start) + " foodFamilies : " + families
                .size());
        // HashMap values come out in no particular order.
        return new ArrayList<>(families.values());
    }

    private List<FoodData> loadFoods() throws IOException, ParserConfigurationException, SAXException {
        List<FoodData> foods = new ArrayList<>();
        long start = System.currentTimeMillis();

        List<Element> elements = loadFoodElements(FILE_ASSETS_FOODS);
        for (Element element : elements) {

            FoodData food = new FoodData();
            String originalId = element.getAttribute(ATTR_FOOD_ID);
            // The stored id goes through FoodDao.formatId, while the unformatted value is kept as
            // originalId and used for the composition and portion ids.
            food.setId(FoodDao.formatId(originalId));

            food.setOriginalId(originalId);

            // Built like the family ids in loadFamilies, so a fam of 3 becomes "3.0" and matches
            // that family's key.
            food.setFoodFamilyId(String.valueOf(parseNumber(element.getAttribute(ATTR_FOOD_FAM))));
            food.setTitleEn(element.getAttribute(ATTR_FOOD_TEXT_EN));
            food.setTitleFr(element.getAttribute(ATTR_FOOD_TEXT_FR));
            // Unlike parseNumber, these parse strictly: an absent mv or mc attribute yields an
            // empty string and a NumberFormatException that fails the import.
            food.setVolumeToMassFactor(Double.parseDouble(element.getAttribute(ATTR_FOOD_MV)));

            food.setQuantityBase(Integer.parseInt(element.getAttribute(ATTR_FOOD_MC)));
            // A food starts at its base quantity in grams, and kCalBase below copies the
            // composition's energy value.
            food.setQuantity(food.getQuantityBase());
            food.setQuantityUnit(QuantityUnit.GRAMS);

            food.setComposition(parseComposition(element));
            food.setKCalBase(food.getComposition().getKCal());

            List<FoodPortionData> foodPortions = parsePortions(element);

            // Portions are saved separately by saveAll; the food keeps only their ids.
            portions.addAll(foodPortions);
            for (FoodPortionData portion : foodPortions) {
                food.getPortionIds()
                        .add(portion.getId());
            }

            foods.add(food);
        }
        Logs.d(TAG, "getFoods() " + (System.currentTimeMillis() - start) + " foods : " + foods.size());
        Logs.d(TAG, "getFoods() " + (System.currentTimeMillis() - start) + " portions : " + portions.size());
        return foods;
    }

    private void saveAll() throws IOException, ParserConfigurationException, SAXException {
        // Families are saved first, then foods, then portions; the portion loop must follow
        // loadFoods, since that call is what fills the portions list.
        List<FoodFamilyData> families = loadFamilies();
        for (FoodFamilyData family : families) {
            DaoManager.get().foodFamilyDao.save(family);
        }

        List<FoodData> foods = loadFoods();
        for (FoodData food : foods) {
            DaoManager.get().foodDao.save(food);
        }

        for (FoodPortionData current : portions) {
            DaoManager.get().foodPortionDao.save(current);
        }
    }

    // Imports the bundled data only when the food table is still empty.
    public Completable buildImportObservable() {
        // The callable runs at each subscription, so the emptiness check happens then; an
        // exception from saveAll is delivered as the Completable's error, and the returned null is
        // ignored.
        return Completable.fromCallable(() -> {
            // When any food is already stored nothing is loaded or saved, families and portions
            // included.
            if(DaoManager.get().foodDao.isEmpty()) {
                saveAll();
            }
            return null;
        });

    }
}
