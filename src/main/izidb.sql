-- Source of src/main/res/raw/izidb.db (R.raw.izidb), the prebuilt izi.db that IziTravelDbHelper
-- copies into the app's databases folder and IziTravelDbManager queries. Its rows match the izi
-- tours of the local stand-in server for the app's outside servers (stubs/server-data/izi/tours.json):
-- city "1" (Rome, also a backend city: CityExist TRUE) and city "901" (Amsterdam, izi only:
-- CityExist FALSE, so HomeFrontFragment adds it to the city list). URLs use the izi media host.
-- Rebuild: rm -f src/main/res/raw/izidb.db && sqlite3 src/main/res/raw/izidb.db < src/main/izidb.sql
PRAGMA user_version = 3;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE CityData (CityId TEXT, CityName TEXT, CityExist TEXT, CityImage TEXT, CountryIso TEXT,
                       MapUrl TEXT, BookingUrl TEXT);
INSERT INTO CityData VALUES
 ('1', 'Rome', 'TRUE', 'https://media.izi.travel/9a1c2e30-5b7d-4c11-8e2f-0d3b6a7c1e01/rome_480x360.jpg',
  'IT', NULL, 'https://tickets.example/rome'),
 ('901', 'Amsterdam', 'FALSE', 'https://media.izi.travel/9a1c2e30-5b7d-4c11-8e2f-0d3b6a7c1e02/amsterdam_480x360.jpg',
  'NL', 'https://media.izi.travel/9a1c2e30-5b7d-4c11-8e2f-0d3b6a7c1e02/901.mbtiles', 'https://tickets.example/amsterdam');
-- one row per izi tour and language (izi language codes, as LangUtil.nameToCode gives them)
CREATE TABLE TourData (CityId TEXT, TourId TEXT, Language TEXT);
INSERT INTO TourData VALUES
 ('1', '3e20d54e-2e19-4bcc-9e57-742373f04c5d', 'en'),
 ('1', '3e20d54e-2e19-4bcc-9e57-742373f04c5d', 'he'),
 ('1', '5b0f1c7a-8d2e-4f3a-9c61-2a7e4d9b0c12', 'en'),
 ('901', '7c3e9a10-4b5d-4e6f-8a71-3b8f5e0c1d23', 'en'),
 ('901', '7c3e9a10-4b5d-4e6f-8a71-3b8f5e0c1d23', 'nl'),
 ('901', '8d4fab21-5c6e-4f70-9b82-4c9a6f1d2e34', 'en');
