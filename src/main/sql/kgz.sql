-- kgz.db reference tables (built into target/assets/kgz.db by sqlite3 during the build).
-- The stand-in API server (stubs/com/drasarel/kgz/server) reads the same INSERTs, so the codes the app sends are the codes it knows.
-- Table = entity simple class name, column = field name (FinalDb mapping). One row per INSERT line.

-- 性别: 1 = 女 (Resume.GenderID true)
CREATE TABLE Gender (key TEXT, value TEXT);
INSERT INTO Gender (key, value) VALUES ('0', '男');
INSERT INTO Gender (key, value) VALUES ('1', '女');

-- 学历, 由低到高 (岗位要求 <= 求职者学历)
CREATE TABLE Education (key TEXT, value TEXT);
INSERT INTO Education (key, value) VALUES ('0', '不限');
INSERT INTO Education (key, value) VALUES ('1', '小学');
INSERT INTO Education (key, value) VALUES ('2', '初中');
INSERT INTO Education (key, value) VALUES ('3', '职高');
INSERT INTO Education (key, value) VALUES ('4', '中专');
INSERT INTO Education (key, value) VALUES ('5', '技校');
INSERT INTO Education (key, value) VALUES ('6', '高中');
INSERT INTO Education (key, value) VALUES ('7', '大专');
INSERT INTO Education (key, value) VALUES ('8', '本科');
INSERT INTO Education (key, value) VALUES ('9', '硕士及以上');

-- 工作经验, 由少到多
CREATE TABLE Experience (key TEXT, value TEXT);
INSERT INTO Experience (key, value) VALUES ('0', '不限');
INSERT INTO Experience (key, value) VALUES ('1', '无经验');
INSERT INTO Experience (key, value) VALUES ('2', '1年以下');
INSERT INTO Experience (key, value) VALUES ('3', '1-3年');
INSERT INTO Experience (key, value) VALUES ('4', '3-5年');
INSERT INTO Experience (key, value) VALUES ('5', '5年以上');

-- 月薪 (Resume.Salary = key, -1 = 未填)
CREATE TABLE Salary (key TEXT, value TEXT);
INSERT INTO Salary (key, value) VALUES ('0', '不限');
INSERT INTO Salary (key, value) VALUES ('1', '2000以下');
INSERT INTO Salary (key, value) VALUES ('2', '2000-3000');
INSERT INTO Salary (key, value) VALUES ('3', '3000-4000');
INSERT INTO Salary (key, value) VALUES ('4', '4000-5000');
INSERT INTO Salary (key, value) VALUES ('5', '5000-8000');
INSERT INTO Salary (key, value) VALUES ('6', '8000以上');

-- 福利 (岗位 Welfare "a|b|c"; 搜索参数 Tag = 文字)
CREATE TABLE Welfare (key TEXT, value TEXT);
INSERT INTO Welfare (key, value) VALUES ('-1', '不限');
INSERT INTO Welfare (key, value) VALUES ('0', '五险一金');
INSERT INTO Welfare (key, value) VALUES ('1', '包吃');
INSERT INTO Welfare (key, value) VALUES ('2', '包住');
INSERT INTO Welfare (key, value) VALUES ('3', '周末双休');
INSERT INTO Welfare (key, value) VALUES ('4', '年底双薪');
INSERT INTO Welfare (key, value) VALUES ('5', '加班补助');
INSERT INTO Welfare (key, value) VALUES ('6', '交通补助');

-- 岗位性质 (Job.JobTypeID; 0 = 全职)
CREATE TABLE Attribute (key TEXT, value TEXT);
INSERT INTO Attribute (key, value) VALUES ('-1', '不限');
INSERT INTO Attribute (key, value) VALUES ('0', '全职');
INSERT INTO Attribute (key, value) VALUES ('1', '兼职');
INSERT INTO Attribute (key, value) VALUES ('2', '实习');
INSERT INTO Attribute (key, value) VALUES ('3', '临时工');

-- 年龄段
CREATE TABLE Age (key TEXT, value TEXT);
INSERT INTO Age (key, value) VALUES ('0', '不限');
INSERT INTO Age (key, value) VALUES ('1', '16-20岁');
INSERT INTO Age (key, value) VALUES ('2', '21-25岁');
INSERT INTO Age (key, value) VALUES ('3', '26-30岁');
INSERT INTO Age (key, value) VALUES ('4', '31-40岁');
INSERT INTO Age (key, value) VALUES ('5', '41岁以上');

-- 婚姻状况
CREATE TABLE Marriage (key TEXT, value TEXT);
INSERT INTO Marriage (key, value) VALUES ('0', '不限');
INSERT INTO Marriage (key, value) VALUES ('1', '未婚');
INSERT INTO Marriage (key, value) VALUES ('2', '已婚');
INSERT INTO Marriage (key, value) VALUES ('3', '离异');

-- 求职状态
CREATE TABLE Status (key TEXT, value TEXT);
INSERT INTO Status (key, value) VALUES ('0', '不限');
INSERT INTO Status (key, value) VALUES ('1', '正在找工作');
INSERT INTO Status (key, value) VALUES ('2', '在职, 考虑新机会');
INSERT INTO Status (key, value) VALUES ('3', '暂不找工作');

-- 职位, 两级: level 0 = 大类 (ParentID '0'), level 1 = 小类; 小类 ID = ParentID 表示整个大类 ("不限")
CREATE TABLE Position (ID TEXT, ParentID TEXT, Name TEXT, level INTEGER);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('10', '0', '餐饮', 0);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('20', '0', '销售', 0);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('30', '0', '普工/技工', 0);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('40', '0', '物流/仓储', 0);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('50', '0', '客服/行政', 0);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('10', '10', '不限', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('1001', '10', '服务员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('1002', '10', '厨师', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('1003', '10', '传菜员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('1004', '10', '收银员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('20', '20', '不限', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('2001', '20', '销售代表', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('2002', '20', '电话销售', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('2003', '20', '导购', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('30', '30', '不限', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('3001', '30', '普工', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('3002', '30', '电工', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('3003', '30', '焊工', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('3004', '30', '质检员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('40', '40', '不限', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('4001', '40', '快递员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('4002', '40', '仓管员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('4003', '40', '司机', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('50', '50', '不限', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('5001', '50', '客服专员', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('5002', '50', '前台', 1);
INSERT INTO Position (ID, ParentID, Name, level) VALUES ('5003', '50', '文员', 1);

-- 商圈, 三级: level 0 = 城市 (PY = 城市拼音), 1 = 区域, 2 = 商圈; parent = '0', '0|城市编码', '0|城市编码|区域编码'
CREATE TABLE Hotspot (id INTEGER, Code TEXT, Name TEXT, PY TEXT, level INTEGER, parent TEXT);
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (1, '110100', '北京', 'beijing', 0, '0');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (2, '110105', '朝阳区', '', 1, '0|110100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (3, '11010501', '国贸', '', 2, '0|110100|110105');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (4, '11010502', '望京', '', 2, '0|110100|110105');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (5, '11010503', '三里屯', '', 2, '0|110100|110105');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (6, '110108', '海淀区', '', 1, '0|110100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (7, '11010801', '中关村', '', 2, '0|110100|110108');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (8, '11010802', '五道口', '', 2, '0|110100|110108');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (9, '110101', '东城区', '', 1, '0|110100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (10, '11010101', '王府井', '', 2, '0|110100|110101');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (11, '11010102', '东直门', '', 2, '0|110100|110101');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (12, '310100', '上海', 'shanghai', 0, '0');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (13, '310115', '浦东新区', '', 1, '0|310100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (14, '31011501', '陆家嘴', '', 2, '0|310100|310115');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (15, '31011502', '张江', '', 2, '0|310100|310115');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (16, '310104', '徐汇区', '', 1, '0|310100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (17, '31010401', '徐家汇', '', 2, '0|310100|310104');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (18, '31010402', '漕河泾', '', 2, '0|310100|310104');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (19, '440100', '广州', 'guangzhou', 0, '0');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (20, '440106', '天河区', '', 1, '0|440100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (21, '44010601', '珠江新城', '', 2, '0|440100|440106');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (22, '44010602', '岗顶', '', 2, '0|440100|440106');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (23, '440104', '越秀区', '', 1, '0|440100');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (24, '44010401', '北京路', '', 2, '0|440100|440104');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (25, '44010402', '东山口', '', 2, '0|440100|440104');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (26, '440300', '深圳', 'shenzhen', 0, '0');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (27, '440305', '南山区', '', 1, '0|440300');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (28, '44030501', '科技园', '', 2, '0|440300|440305');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (29, '44030502', '蛇口', '', 2, '0|440300|440305');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (30, '440304', '福田区', '', 1, '0|440300');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (31, '44030401', '华强北', '', 2, '0|440300|440304');
INSERT INTO Hotspot (id, Code, Name, PY, level, parent) VALUES (32, '44030402', '车公庙', '', 2, '0|440300|440304');
