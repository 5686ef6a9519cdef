-- 示例数据库：用户与售气记录。每次连接都会执行，故可重复执行
create table if not exists t_user (f_userid int primary key, f_username varchar(50), f_address varchar(100));
create table if not exists t_sellinggas (id int primary key, f_userid int, f_pregas decimal(12, 2), f_preamount decimal(12, 2), f_operate_date date);
merge into t_user key(f_userid) values (1, '张三', '幸福路1号'), (2, '李四', null);
merge into t_sellinggas key(id) values
    (1, 1, 20.00, 55.00, date '2026-11-02'),
    (2, 2, 15.50, 42.63, date '2026-11-05'),
    (3, 1, 30.00, 82.50, date '2026-12-01'),
    (4, 2, null, 10.00, date '2026-12-06');
