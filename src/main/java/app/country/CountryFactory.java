package app.country;

public class CountryFactory {

    // Only the country-less default is supported; any given ISO code is rejected
    public static Country forCountryIso(String countryIso) {
        if (countryIso != null) {
            throw new RuntimeException("CountryISO is not supported: " + countryIso);
        }
        // A new instance is returned on each call.
        return new NoOpCountry();
    }
}
