/*
 * Three setters, each receiving one String, for country, state and city.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface SelectCountryListener {
    void setCountry(String c);

    void setState(String c);

    void setCity(String c);
}
