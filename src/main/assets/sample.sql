-- A small sample project: run after schema.sql. Form 1, designed at 480 x 800 units.
-- One statement per line; each control is one MFPGD row, its actions MFACT rows.
Insert Into MFJAN (JANIDJ, JANWDT, JANHGT, JANWD2, JANHG2) Values (1, 480, 800, 0, 0);
-- 1: a text
Insert Into MFPGD (PGDIDJ, PGDPID, PGDSEC, PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, PGDHGT, PGDHDD, PGDEDT, PGDFOR, PGDTXT, PGDEVN, PGDFNS, PGDFNC, PGDBCR) Values (1, 0, 0, 1, 1, '20', '20', '440', '40', '1', '1', 1, 'Sample project', '', '14', '000000000', '-1');
-- 2: a button; its tap stores a name in global variable 1, then shows a message built from it and the text of control 1
Insert Into MFPGD (PGDIDJ, PGDPID, PGDSEC, PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, PGDHGT, PGDHDD, PGDEDT, PGDFOR, PGDTXT, PGDEVN, PGDFNS, PGDFNC, PGDBCR) Values (1, 0, 0, 2, 5, '20', '80', '200', '60', '1', '1', 2, 'Greet', 'X1', '12', '000000000', '-2');
Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 2, 'X1', 4, 'GVAR(1);visitor', 1, 1);
Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 2, 'X1', 1, 'Hello;Welcome to the CTRL(1), GVAR(1)!', 2, 2);
-- 3: a numeric field: 2 decimals, at most 1000; its value is kept in global variable 2
Insert Into MFPGD (PGDIDJ, PGDPID, PGDSEC, PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, PGDHGT, PGDHDD, PGDEDT, PGDFOR, PGDTXT, PGDEVN, PGDFNS, PGDFNC, PGDBCR, PGDIPT, PGDDEC, PGDMXV, PGDSVR, PGDSLV) Values (1, 0, 0, 3, 2, '20', '160', '200', '50', '1', '1', 3, '', '', '12', '000000000', '255255255', '2', '2', '1000', '2', '-1');
-- 4: a check box; its state ("1" ticked, "0" not) is kept in global variable 3
Insert Into MFPGD (PGDIDJ, PGDPID, PGDSEC, PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, PGDHGT, PGDHDD, PGDEDT, PGDFOR, PGDTXT, PGDEVN, PGDFNS, PGDFNC, PGDBCR, PGDSTP, PGDSVR, PGDSLV) Values (1, 0, 0, 4, 3, '20', '230', '300', '50', '1', '1', 4, 'Remember me', '', '12', '000000000', '-2', '1', '3', '-1');
