// Stands in for the host's AB testing: an experiment's version is the setting -Dab.<code>=..., else its default
// version "A".
package ctrip.android.service.abtest;

public class CtripABTestingManager {
    private static final String DEFAULT_VERSION = "A";
    private static final CtripABTestingManager INSTANCE = new CtripABTestingManager();

    public static CtripABTestingManager getInstance() {
        return INSTANCE;
    }

    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Object extra) {
        CtripABTestResultModel model = new CtripABTestResultModel();
        model.expCode = expCode;
        model.expDefaultVersion = DEFAULT_VERSION;
        model.expVersion = System.getProperty("ab." + expCode, DEFAULT_VERSION);
        return model;
    }

    public static class CtripABTestResultModel {
        public String expCode;
        public String expVersion;
        public String expDefaultVersion;
    }
}
