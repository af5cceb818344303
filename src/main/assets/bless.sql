INSERT INTO bless (book, chapter, verse, sent) VALUES (1, 1, 3, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (2, 1, 2, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (8, 3, 3, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (47, 2, 3, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (48, 2, 3, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (50, 1, 3, 0);
