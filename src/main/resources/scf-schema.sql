-- The entities the reports read. A column that references another entity has a foreign key, and an
-- entity's entry lines stand in the table <entity>_<entry> with a foreign key to their bill.
create table bos_org (id bigint primary key, name varchar(100));
create table scf_funder (id bigint primary key, name varchar(100));
create table scf_type (id bigint primary key, name varchar(100));
create table bd_currency (id bigint primary key, name varchar(50));
create table bd_exrate (fromcurrency bigint references bd_currency, tocurrency bigint references bd_currency,
    excrate decimal(19, 6));
create table scf_funderbank (id bigint primary key, name varchar(100));
create table scf_provider (id bigint primary key, name varchar(100));
create table scf_fincreditbill (id bigint primary key, billno varchar(50), billstatus varchar(1), bizstatus varchar(20),
    org bigint references bos_org, scftype bigint references scf_type, funder bigint references scf_funder,
    currency bigint references bd_currency, financenature varchar(20), amount decimal(19, 2), recdate date,
    protocol varchar(50), funderbank bigint references scf_funderbank, provider bigint references scf_provider,
    startdate date, enddate date);
create table scf_findebtsbill (id bigint primary key, billno varchar(50), billstatus varchar(1), bizstatus varchar(20),
    org bigint references bos_org, scftype bigint references scf_type, funder bigint references scf_funder,
    currency bigint references bd_currency, fintype varchar(1), amount decimal(19, 2), loandate date,
    recer varchar(100), protocolno varchar(50), startdate date, enddate date,
    funderbank bigint references scf_funderbank, provider bigint references scf_provider, contractnum varchar(50),
    contractname varchar(100), contractamount decimal(19, 2), draftno varchar(50), draftamount decimal(19, 2),
    transfer boolean, autopay boolean, tradechannel varchar(20));
create table scf_finrepaybill (id bigint primary key, billno varchar(50), billstatus varchar(1),
    findebtsbillf7 bigint references scf_findebtsbill, bizdate date, amount decimal(19, 2));
create table cfm_feebill (id bigint primary key, billno varchar(50), billstatus varchar(1));
create table cfm_feebill_entry (id bigint primary key, parent bigint references cfm_feebill, srcbillid bigint,
    feedetailamt decimal(19, 2), excrate decimal(19, 6));
