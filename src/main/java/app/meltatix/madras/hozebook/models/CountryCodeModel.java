package app.meltatix.madras.hozebook.models;

/**
 * One country of the dialling-code list; the snake_case names are the JSON keys.
 */
public class CountryCodeModel {
    /**
     * Renaming a field breaks its match with the JSON key and leaves it null.
     */
    private String country_name;
    private String dialling_code;
    private String country_code;

    public String getCountry_name() {
        return country_name;
    }

    public String getDialling_code() {
        return dialling_code;
    }

    public String getCountry_code() {
        return country_code;
    }
}
