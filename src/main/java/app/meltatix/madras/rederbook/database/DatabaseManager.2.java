package app.meltatix.madras.rederbook.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.meltatix.madras.hozebook.tools.Tools;

/**
 * Owns the app's SQLite database. Table setup happens in the open-helper callbacks, which this
 * method relies on to have created the countries table.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    // Seeds the countries table; a failed insert is only logged.
    public void insertCountries() {
        // The database is opened outside the try block, so a failure to open it reaches the caller
        // instead of being logged. The handle is left open for the helper to reuse.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Every country goes into one multi-row INSERT, so execSQL runs a single statement.
            // SQLite applies a statement as a whole. If any row fails, none of the rows are kept,
            // and the one log entry covers the whole batch. Each tuple is (summary, title),
            // matching the column list. The summary is a three-letter code and the title is the
            // Persian name. Values are spliced into the SQL text rather than bound. Any new title
            // containing a single quote must double it (''), or the statement fails to parse and
            // nothing is inserted. Only the last tuple ends without a comma. Adding a row after it
            // means adding a comma to it first. Nothing here checks for existing rows. Calling the
            // method again inserts every country again, unless a constraint on the table rejects
            // the statement.
            String sql = " INSERT INTO countries (summary , title) VALUES" +
                    "( 'IRN', 'ایران') ," +
                    "( 'IRQ', 'عراق') ," +
                    "('EGY', 'مصر') ," +
                    "( 'JOR', 'اردن') ," +
                    "('BHR', 'بحرین') ," +
                    "( 'KWT', 'کویت') ," +
                    "( 'LBN', 'لبنان') ," +
                    "( 'SYR', 'سوریه') ," +
                    "( 'OMN', 'عمان') ," +
                    "( 'QAT', 'قطر') ," +
                    "( 'YEM', 'یمن') ," +
                    "( 'ARE', 'امارات متحده عربی') ," +
                    "( 'AFG' , 'افغانستان') ," +
                    "( 'TUR', 'ترکیه') ," +
                    "('DZA' , 'الجزایر') ," +
                    "( 'PAK', 'پاکستان') ," +
                    "( 'IND', 'هند') ," +
                    "( 'IDN', 'اندونزی') ," +
                    "( 'AZE', 'جمهوری آذربایجان') ," +
                    "('ALA' , 'جزایر آلند') ," +
                    "('ALB' , 'آلبانی') ," +
                    "('ASM' , 'ساموای آمریکا') ," +
                    "('AND' , 'آندورا') ," +
                    "('AGO' , 'آنگولا') ," +
                    "('AIA' , 'آنگویلا') ," +
                    "('ATA' , 'جنوبگان') ," +
                    "( 'ATG', 'آنتیگوا و باربودا') ," +
                    "( 'ARG', 'آرژانتین') ," +
                    "( 'ARM', 'ارمنستان') ," +
                    "( 'ABW', 'آروبا') ," +
                    "( 'AUS', 'استرالیا') ," +
                    "( 'AUT', 'اتریش') ," +
                    "( 'BHS', 'باهاما') ," +
                    "( 'BGD', 'بنگلادش') ," +
                    "( 'BRB', 'باربادوس') ," +
                    "( 'BLR', 'بلاروس') ," +
                    "( 'BEL', 'بلژیک') ," +
                    "( 'BLZ', 'بلیز') ," +
                    "( 'BEN', 'بنین') ," +
                    "( 'BMU', 'برمودا') ," +
                    "( 'BTN', 'پادشاهی بوتان') ," +
                    "( 'BOL', 'بولیوی') ," +
                    "( 'BIH', 'بوسنی و هرزگوین') ," +
                    "( 'BWA', 'بوتسوانا') ," +
                    "( 'BVT', 'جزیره بووه') ," +
                    "( 'BRA', 'برزیل') ," +
                    "( 'IOT', 'قلمرو اقیانوس هند بر') ," +
                    "( 'BRN', 'برونئی') ," +
                    "( 'BGR', 'بلغارستان') ," +
                    "( 'BFA', 'بورکینافاسو') ," +
                    "( 'BDI', 'بوروندی') ," +
                    "( 'KHM', 'کامبوج') ," +
                    "( 'CMR', 'کامرون') ," +
                    "( 'CAN', 'کانادا') ," +
                    "( 'CPV', 'کیپ ورد') ," +
                    "( 'CYM', 'جزایر کیمن') ," +
                    "( 'CAF', 'جمهوری آفریقای مرکزی') ," +
                    "( 'TCD', 'چاد') ," +
                    "( 'CHL', 'شیلی') ," +
                    "( 'CHN', 'چین') ," +
                    "( 'CXR', 'جزیره کریسمس') ," +
                    "( 'CCK', 'جزایر کوکوس') ," +
                    "( 'COL', 'کلمبیا') ," +
                    "( 'COM', 'کومور') ," +
                    "( 'COG', 'جمهوری کنگو') ," +
                    "( 'COD', 'جمهوری دموکراتیک کنگ') ," +
                    "( 'COK', 'جزایر کوک') ," +
                    "( 'CRI', 'کاستاریکا') ," +
                    "( 'CIV', 'ساحل عاج') ," +
                    "( 'HRV', 'کرواسی') ," +
                    "( 'CUB', 'کوبا') ," +
                    "( 'CYP', 'قبرس') ," +
                    "( 'CZE', 'جمهوری چک') ," +
                    "( 'DNK', 'دانمارک') ," +
                    "( 'DJI', 'جیبوتی') ," +
                    "( 'DMA', 'دومینیکا') ," +
                    "( 'DOM', 'جمهوری دومینیکن') ," +
                    "( 'ECU', 'اکوادور') ," +
                    "( 'SLV', 'السالوادور') ," +
                    "( 'GNQ', 'گینه استوایی') ," +
                    "( 'ERI', 'اریتره') ," +
                    "( 'EST', 'استونی') ," +
                    "( 'ETH', 'اتیوپی') ," +
                    "( 'FLK', 'جزایر فالکند') ," +
                    "( 'FRO', 'جزایر فارو') ," +
                    "( 'FJI', 'فیجی') ," +
                    "( 'FIN', 'فنلاند') ," +
                    "( 'FRA', 'فرانسه') ," +
                    "( 'GUF', 'گویان فرانسه') ," +
                    "( 'PYF', 'پولی‌نزی فرانسه') ," +
                    "( 'ATF', 'سرزمین‌های قطب جنوب ') ," +
                    "( 'GAB', 'گابون') ," +
                    "( 'GMB', 'گامبیا') ," +
                    "( 'GEO', 'گرجستان') ," +
                    "( 'DEU', 'آلمان') ," +
                    "( 'GHA', 'غنا') ," +
                    "( 'GIB', 'جبل طارق') ," +
                    "( 'GRC', 'یونان') ," +
                    "( 'GRL', 'گرینلند') ," +
                    "( 'GRD', 'گرنادا') ," +
                    "( 'GLP', 'جزیره گوادلوپ') ," +
                    "( 'GUM', 'گوآم') ," +
                    "( 'GTM', 'گواتمالا') ," +
                    "( 'GGY', 'گرنزی') ," +
                    "( 'GIN', 'گینه') ," +
                    "( 'GNB', 'گینه بیسائو') ," +
                    "( 'GUY', 'گویان') ," +
                    "( 'HTI', 'هائیتی') ," +
                    "( 'HMD', 'جزیره هرد و جزایر مک') ," +
                    "( 'VAT', 'واتیکان') ," +
                    "( 'HND', 'هندوراس') ," +
                    "( 'HKG', 'هنگ کنگ') ," +
                    "( 'HUN', 'مجارستان') ," +
                    "('ISL', 'ایسلند') ," +
                    "('IRL', 'جمهوری ایرلند') ," +
                    "('IMN', 'جزیره من') ," +
                    "('ITA', 'ایتالیا') ," +
                    "('JAM', 'جامائیکا') ," +
                    "('JPN', 'ژاپن') ," +
                    "('JEY', 'جرسی') ," +
                    "('KAZ', 'قزاقستان') ," +
                    "('KEN', 'کنیا') ," +
                    "('PRK', 'کره شمالی') ," +
                    "('KOR', 'کره جنوبی') ," +
                    "('KGZ', 'قرقیزستان') ," +
                    "('LAO', 'لائوس') ," +
                    "('LVA', 'لتونی') ," +
                    "('LSO', 'لسوتو') ," +
                    "('LBR', 'لیبریا') ," +
                    "('LIE', 'لیختن‌اشتاین') ," +
                    "('LTU', 'لیتوانی') ," +
                    "('LUX', 'لوکزامبورگ') ," +
                    "('MAC', 'ماکائو') ," +
                    "('MKD', 'مقدونیه') ," +
                    "('MDG', 'ماداگاسکار') ," +
                    "('MWI', 'مالاوی') ," +
                    "('MYS', 'مالزی') ," +
                    "('MDV', 'مالدیو') ," +
                    "('MLI', 'مالی') ," +
                    "('MLT', 'مالت') ," +
                    "('MHL', 'جزایر مارشال') ," +
                    "('MTQ', 'مارتینیک') ," +
                    "('MRT', 'موریتانی') ," +
                    "('MUS', 'موریس') ," +
                    "('MYT', 'مایوت') ," +
                    "('MEX', 'مکزیک') ," +
                    "('FSM', 'ایالات فدرال میکرونز') ," +
                    "('MDA', 'مولداوی') ," +
                    "('MCO', 'موناکو') ," +
                    "('MNG', 'مغولستان') ," +
                    "('MNE', 'مونته‌نگرو') ," +
                    "('MSR', 'مونتسرات') ," +
                    "('MAR', 'مراکش') ," +
                    "('MOZ', 'موزامبیک') ," +
                    "('MMR', 'میانمار') ," +
                    "('NAM', 'نامیبیا') ," +
                    "('NRU', 'نائورو') ," +
                    "('NPL', 'نپال') ," +
                    "('NLD', 'هلند') ," +
                    "('ANT', 'آنتیل هلند') ," +
                    "('NCL', 'کالدونیای جدید') ," +
                    "('NZL', 'نیوزیلند') ," +
                    "('NIC', 'نیکاراگوئه') ," +
                    "('NER', 'نیجر') ," +
                    "('NGA', 'نیجریه') ," +
                    "('NIU', 'نیووی') ," +
                    "('NFK', 'جزیره نورفولک') ," +
                    "('MNP', 'جزایر ماریانای شمالی') ," +
                    "('NOR', 'نروژ') ," +
                    "('PLW', 'پالائو') ," +
                    "('PSE', 'فلسطین') ," +
                    "('PAN', 'پاناما') ," +
                    "('PNG', 'پاپوآ گینه نو') ," +
                    "('PRY', 'پاراگوئه') ," +
                    "('PER', 'پرو') ," +
                    "('PHL', 'فیلیپین') ," +
                    "('PCN', 'جزایر پیت‌کرن') ," +
                    "('POL', 'لهستان') ," +
                    "('PRT', 'پرتغال') ," +
                    "('PRI', 'پورتوریکو') ," +
                    "('REU', 'رئونیون') ," +
                    "('ROU', 'رومانی') ," +
                    "('RUS', 'روسیه') ," +
                    "('RWA', 'رواندا') ," +
                    "('BLM', 'سنت بارثلمی') ," +
                    "('SHN', 'سینت هلینا') ," +
                    "('KNA', 'سنت کیتس و نویس') ," +
                    "('LCA', 'سنت لوسیا') ," +
                    "('MAF', 'سنت مارتین') ," +
                    "('SPM', 'سنت پیر و ماژلان') ," +
                    "('VCT', 'سنت وینسنت و گرنادین') ," +
                    "('WSM', 'ساموآ') ," +
                    "('SMR', 'سن مارینو') ," +
                    "('STP', 'سائوتومه و پرنسیپ') ," +
                    "('SAU', 'عربستان سعودی') ," +
                    "('SEN', 'سنگال') ," +
                    "('SRB', 'صربستان') ," +
                    "('SYC', 'سیشل') ," +
                    "('SLE', 'سیرالئون') ," +
                    "('SGP', 'سنگاپور') ," +
                    "('SVK', 'اسلواکی') ," +
                    "('SVN', 'اسلوونی') ," +
                    "('SLB', 'جزایر سلیمان') ," +
                    "('SOM', 'سومالی') ," +
                    "('ZAF', 'آفریقای جنوبی') ," +
                    "('SGS', 'جورجیای جنوبی و جزای') ," +
                    "('ESP', 'اسپانیا') ," +
                    "('LKA', 'سری‌لانکا') ," +
                    "('SDN', 'سودان') ," +
                    "('SUR', 'سورینام') ," +
                    "('SJM', 'سوالبارد و یان ماین') ," +
                    "('SWZ', 'سوازیلند') ," +
                    "('SWE', 'سوئد') ," +
                    "('CHE', 'سوئیس') ," +
                    "('TJK', 'تاجیکستان') ," +
                    "('TZA', 'تانزانیا') ," +
                    "('THA', 'تایلند') ," +
                    "('TLS', 'تیمور شرقی') ," +
                    "('TGO', 'توگو') ," +
                    "('TKL', 'توکلائو') ," +
                    "('TON', 'تونگا') ," +
                    "('TTO', 'ترینیداد و توباگو') ," +
                    "('TUN', 'تونس') ," +
                    "('TKM', 'ترکمنستان') ," +
                    "('TCA', 'جزایر تورکس و کایکوس') ," +
                    "('TUV', 'تووالو') ," +
                    "('UGA', 'اوگاندا') ," +
                    "('UKR', 'اوکراین') ," +
                    "('GBR', 'بریتانیا') ," +
                    "('USA', 'ایالات متحده آمریکا') ," +
                    "('UMI', 'جزایر کوچک حاشیه‌ای ') ," +
                    "('URY', 'اروگوئه') ," +
                    "('UZB', 'ازبکستان') ," +
                    "('VUT', 'وانواتو') ," +
                    "('VEN', 'ونزوئلا') ," +
                    "('VNM', 'ویتنام') ," +
                    "('VGB', 'جزایر ویرجین انگلستا') ," +
                    "('VIR', 'جزایر ویرجین ایالات ') ," +
                    "('WLF', 'والیس و فوتونا') ," +
                    "('ESH', 'صحرای غربی') ," +
                    "('ZMB', 'زامبیا') ," +
                    "('ZWE', 'زیمبابوه')" +
                    "; ";

            // execSQL returns nothing, so the number of rows inserted is not known here. Success
            // means only that no exception was thrown.
            db.execSQL(sql);
        } catch (Exception e) {
            // Any exception from the insert is swallowed. The caller cannot tell whether the table
            // was seeded, and the log line under the "countryInsertError" tag is the only trace.
            Tools.log("countryInsertError", e.toString());
        }
    }
}
