-- Example data for December 2026. Fincredit bills are 101-106, findebts bills 201-204, bizstatus 1 or 2;
-- billstatus C is audited. One US dollar is 7.1 yuan; no other rate is known.
insert into bos_org values (1, '华东公司'), (2, '华南公司');
insert into scf_funder values (1, '甲银行'), (2, '乙银行');
insert into scf_type values (1, '保理'), (2, '票据');
insert into bd_currency values (1, 'CNY'), (2, 'USD'), (3, 'EUR');
insert into bd_exrate values (2, 1, 7.1);
insert into scf_funderbank values (1, '甲银行上海分行');
insert into scf_provider values (1, '丙资本');
insert into scf_fincreditbill values
 (101, 'FC001', 'C', '1', 1, 1, 1, 1, 'custom-recourse', 1000, '2026-12-01', 'P001', 1, 1, '2026-12-01', '2027-06-01'),
 (102, 'FC002', 'C', '1', 1, 2, 2, 2, 'apply-recourse', 100, '2026-12-05', 'P002', null, null, '2026-12-05', '2027-03-05'),
 (103, 'FC003', 'C', '2', 2, 1, 2, 1, 'none', 2000, '2026-12-31', 'P003', null, null, '2026-12-31', '2027-12-31'),
 (104, 'FC004', 'A', '1', 1, 1, 1, 1, 'none', 500, '2026-12-03', 'P004', null, null, '2026-12-03', '2027-01-03'),
 (105, 'FC005', 'C', '1', 2, 1, 1, 1, 'none', 300, '2026-11-30', 'P005', null, null, '2026-11-30', '2027-01-30');
insert into scf_findebtsbill values
 (201, 'FD001', 'C', '1', 1, 1, 1, 1, '1', 1000, '2026-06-15', '华东公司', 'N001', '2026-06-15', '2026-12-01',
  1, 1, 'HT001', '供货合同', 1200, 'PJ001', 800, false, true, 'online'),
 (202, 'FD002', 'C', '1', 2, 2, 2, 2, '2', 200, '2026-06-20', '华南公司', 'N002', '2026-06-20', '2026-12-20',
  null, null, 'HT002', '采购合同', 300, null, null, false, false, 'offline'),
 (203, 'FD003', 'C', '2', 1, 1, 1, 1, '3', 500, '2026-06-25', '华东公司', 'N003', '2026-06-25', '2026-12-31',
  null, null, null, null, null, null, null, false, false, null),
 (204, 'FD004', 'B', '1', 1, 1, 1, 1, '1', 900, '2026-06-10', '华东公司', 'N004', '2026-06-10', '2026-12-10',
  null, null, null, null, null, null, null, false, false, null);
insert into scf_finrepaybill values
 (1, 'R001', 'C', 201, '2026-12-05', 300),
 (2, 'R002', 'C', 201, '2026-12-20', 200),
 (3, 'R003', 'A', 201, '2026-12-06', 100),
 (4, 'R004', 'C', 202, '2026-12-10', 50);
insert into cfm_feebill values (1, 'FEE001', 'C'), (2, 'FEE002', 'A');
insert into cfm_feebill_entry values
 (1, 1, 101, 10, 0),
 (2, 1, 101, -2, 7.1),
 (3, 1, 102, 5, 7.1),
 (4, 2, 101, 100, 1),
 (5, 1, 201, 20, 0),
 (6, 1, 202, 10, 7.1);
