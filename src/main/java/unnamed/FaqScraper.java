/*
 * Fetches the FAQ index page for a language with Jsoup and keeps the links that match the Android
 * article pattern, pairing each URL with its trimmed link text. Network and parse failures
 * propagate as IOException. The call blocks, so it cannot run on the main thread.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import timber.log.Timber;

public class FaqScraper {
	private static FaqScraper instance;
	
	private FaqScraper() {
		
	}
	
	public static FaqScraper getInstance() {
		if(instance == null) { instance = new FaqScraper(); }
		return instance;
	}
	
	public ArrayList<FaqItem> fetchFaqEntries(String language) throws IOException {
		ArrayList<FaqItem> faqItems = new ArrayList<FaqItem>();
		String url = "http://www.whatsapp.com/faq/?forum=android&l=" + language;
		Timber.i("Url: %s", url);
		// Jsoup applies the 30000 ms limit to both connecting and reading.
		Elements links = Jsoup.connect(url).timeout(30000).get().select("a[href]");
		Timber.i("Language : %s", language);
	
		for(Element link: links){
			// abs:href resolves relative links against the page URL. matches must cover the whole
			// URL, so a path like /faq/en/android/123 passes while a URL with a query string
			// fails. A link that appears twice is added twice.
			if(link.attr("abs:href").matches("https?:\\/\\/www\\.whatsapp\\.com\\/faq\\/\\w*\\/?android\\/\\d*")){
				faqItems.add(new FaqItem(link.attr("abs:href"), link.text().trim()));
			}
		}
		
		return faqItems;
	}
}
