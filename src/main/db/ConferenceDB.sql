-- The event's content, as the server sends it (downloadDeltaDB rows, or the whole file). Each
-- table's first unique key is the object id that a re-sent row replaces by. Link tables have no
-- _id, so that in the lists that join them a row's _id stays the listed record's.
CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT UNIQUE, title TEXT, description TEXT, eventDate TEXT, startTime TEXT, endTime TEXT, location TEXT, length INTEGER, sortOrder INTEGER, additional1 TEXT, allowSessionQA INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
CREATE TABLE Tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackId TEXT UNIQUE, title TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE EventTrackLinks (eventTrackLinkId TEXT UNIQUE, eventId TEXT, trackId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Speakers (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId TEXT UNIQUE, firstName TEXT, lastName TEXT, title TEXT, company TEXT, biography TEXT, smallImageUrl TEXT, mediumImageUrl TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE EventSpeakerLinks (eventSpeakerLinkId TEXT UNIQUE, eventId TEXT, speakerId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Venues (_id INTEGER PRIMARY KEY AUTOINCREMENT, venueId TEXT UNIQUE, name TEXT, description TEXT, address TEXT, latitude REAL, longitude REAL, website TEXT, mapFileUrl TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE EventVenueLinks (eventVenueLinkId TEXT UNIQUE, eventId TEXT, venueId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT UNIQUE, uuid TEXT, firstName TEXT, lastName TEXT, title TEXT, company TEXT, email TEXT, phone TEXT, address TEXT, city TEXT, state TEXT, zipCode TEXT, country TEXT, smallImageUrl TEXT, mediumImageUrl TEXT, allowEmail INTEGER DEFAULT 0, allowMessage INTEGER DEFAULT 0, allowPhone INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
CREATE TABLE AttendeeEventLinks (attendeeEventLinkId TEXT UNIQUE, attendeeId TEXT, eventId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Announcements (_id INTEGER PRIMARY KEY AUTOINCREMENT, announcementId TEXT UNIQUE, title TEXT, description TEXT, scheduledDate TEXT, scheduledEndDate TEXT DEFAULT '', scheduledTime TEXT, userTargeting INTEGER DEFAULT 0, themeType TEXT, postLater INTEGER DEFAULT 1, sortOrder INTEGER, announcementImageUrl TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE AnnouncementTargetings (_id INTEGER PRIMARY KEY AUTOINCREMENT, announcementTargetingId TEXT UNIQUE, announcementId TEXT, operation TEXT, condition TEXT, field TEXT, value TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE ActivityFeed (activityFeedId TEXT UNIQUE, entityTableName TEXT, entityId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId TEXT UNIQUE, title TEXT, description TEXT, link TEXT, pubDate TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Documents (_id INTEGER PRIMARY KEY AUTOINCREMENT, documentId TEXT UNIQUE, title TEXT, description TEXT, documentUrl TEXT, smallImageUrl TEXT, publish INTEGER DEFAULT 1, sortOrder INTEGER, categoryType TEXT, categoryTypeOrder INTEGER, eventId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Exhibitors (_id INTEGER PRIMARY KEY AUTOINCREMENT, exhibitorId TEXT UNIQUE, company TEXT, category TEXT, description TEXT, url TEXT, address TEXT, city TEXT, state TEXT, zipCode TEXT, country TEXT, email TEXT, phone TEXT, boothNumber TEXT, location TEXT, imageUrl TEXT, sortOrder INTEGER, categoryOrder INTEGER, mainContactTitle TEXT, mainContactFirstName TEXT, mainContactLastName TEXT, mainContactPhone TEXT, mainContactEmail TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE ExhibitorDocumentLinks (exhibitorDocumentLinkId TEXT UNIQUE, exhibitorId TEXT, documentId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Maps (_id INTEGER PRIMARY KEY AUTOINCREMENT, mapId TEXT UNIQUE, name TEXT, imageUrl TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Landmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, landmarkId TEXT UNIQUE, mapId TEXT, name TEXT, description TEXT, tableId TEXT, tableReference TEXT, x INTEGER, y INTEGER, radius INTEGER, type TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Sponsors (_id INTEGER PRIMARY KEY AUTOINCREMENT, sponsorId TEXT UNIQUE, name TEXT, sponsorType TEXT, sponsorTypeOrder INTEGER, description TEXT, url TEXT, imageUrl TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE InfoBooths (_id INTEGER PRIMARY KEY AUTOINCREMENT, infoBoothId TEXT UNIQUE, title TEXT, url TEXT, content TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE Photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, photoId TEXT UNIQUE, galleryId TEXT, description TEXT, comment TEXT, status TEXT, modified INTEGER, sortOrder INTEGER, largeImageUrl TEXT, mediumImageUrl TEXT, smallImageUrl TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, videoId TEXT UNIQUE, title TEXT, imageUrl TEXT, AndroidUrl TEXT, duration INTEGER, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE BannerAds (_id INTEGER PRIMARY KEY AUTOINCREMENT, bannerAdId TEXT UNIQUE, imageUrl TEXT, url TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE Literals (_id INTEGER PRIMARY KEY AUTOINCREMENT, literalId TEXT UNIQUE, name TEXT, AndroidStr TEXT, AndroidUrl TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE LivePolls (_id INTEGER PRIMARY KEY AUTOINCREMENT, livePollId TEXT UNIQUE, eventId TEXT, sessionId TEXT, isAnonymous INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
CREATE TABLE SpeakOuts (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakOutId TEXT UNIQUE, attendeeId TEXT, content TEXT, tableName TEXT DEFAULT '', tableId TEXT, sentTime INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE SurveySessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveySessionId TEXT UNIQUE, surveyId TEXT, eventId TEXT, title TEXT, isPoll INTEGER DEFAULT 0, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE SurveyQuestions (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyQuestionId TEXT UNIQUE, question TEXT, type TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE SurveyQuestionsSurveys (surveyQuestionsSurveyId TEXT UNIQUE, surveyQuestionId TEXT, surveyId TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE SurveyAnswers (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyAnswerId TEXT UNIQUE, surveyQuestionId TEXT, title TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE Twitter (_id INTEGER PRIMARY KEY AUTOINCREMENT, twitterId TEXT UNIQUE, tag TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE UiStrings (_id INTEGER PRIMARY KEY AUTOINCREMENT, uiStringId TEXT UNIQUE, value TEXT, qmActive INTEGER DEFAULT 1);
